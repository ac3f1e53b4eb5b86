/*
 * Checks the schema endpoint URLs built per major version, where V1 uses its own http host and
 * later versions an https one, with a locale suffix joined by a hyphen.
 */
package com.quatalor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FillrSchemaConfigTest {

    @Test
    public void majorVersionPicksHostAndPathAndASuffixFollowsAHyphen() {
        assertEquals("http://cdn-host.example/v1/fillr-schema.xsd.gz", FillrSchemaConfig.SCHEMA_V1.getEndPoint());
        assertEquals("https://schema-host.example/v4/fillr-schema.xsd.gz", FillrSchemaConfig.SCHEMA_V4.getEndPoint());
        assertEquals("https://schema-host.example/v5/fillr-schema-de.xsd.gz", FillrSchemaConfig.schema.getEndPoint("de"));
        // An empty suffix still adds the hyphen, giving "fillr-schema-.xsd.gz".
        assertEquals("https://schema-host.example/v5/fillr-schema-.xsd.gz", FillrSchemaConfig.schema.getEndPoint(""));
        assertEquals("4.69", FillrSchemaConfig.SCHEMA_V4.getVersion());
    }
}
