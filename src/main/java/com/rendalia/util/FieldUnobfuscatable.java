package com.rendalia.util;

/**
 * Marks a class whose fields are read and written by reflection (database entities), so their
 * names must stay as written.
 */
public interface FieldUnobfuscatable {
}
