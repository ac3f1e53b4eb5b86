package com.quatalor.core.utilities;

public class SchemaTranslation {

    /**
     * The middleware names a schema path without its array indexes:
     * "AddressDetails.PostalAddress[1].Suburb" becomes "AddressDetails.PostalAddress.Suburb".
     * Null stays null.
     */
    public static String translateSchemaNamespaceToMiddlewareNamespace(String schemaNamespace) {
        return stripArraySuffix(schemaNamespace);
    }

    /**
     * Drops every array index such as "[2]" from a path key. Null stays null.
     */
    public static String stripArraySuffix(String pathKey) {
        return pathKey == null ? null : pathKey.replaceAll("\\[\\d+\\]", "");
    }
}
