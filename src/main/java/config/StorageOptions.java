package config;

public final class StorageOptions {
    /** The preferences file that holds the storage's key. */
    public final String preferencesName;

    public StorageOptions(String preferencesName) {
        this.preferencesName = preferencesName;
    }
}
