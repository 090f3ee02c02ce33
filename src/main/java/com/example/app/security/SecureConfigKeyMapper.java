/*
 * Maps each SecureConfigType to the key name SecureConfig passes to native lookup, building the
 * name by concatenating fixed fragments in order; null or unmapped types give an empty string,
 * which SecureConfig treats as no key.
 */
package com.example.app.security;

/**
 * 类型到配置键名的映射。
 * 键名由多个片段拼接而成。
 */
public final class SecureConfigKeyMapper {

    private SecureConfigKeyMapper() {
    }

    private static String join(String[] parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(p);
        return b.toString();
    }

    public static String keyNameForType(SecureConfigType type) {
        if (type == null) return "";
        switch (type) {
            case SecureConfigTypeX01:
                return join(new String[]{"ap", "pKey"});
            default:
                return "";
        }
    }

}
