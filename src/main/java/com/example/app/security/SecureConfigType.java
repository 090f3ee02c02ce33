/*
 * Lists the configuration entries SecureConfig can look up by type.
 */
package com.example.app.security;

public enum SecureConfigType {
    SecureConfigTypeX01
}
