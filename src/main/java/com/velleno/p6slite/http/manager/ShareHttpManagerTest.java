/*
 * Declares an empty test class, with no members, in the manager package.
 */
package com.velleno.p6slite.http.manager;

public class ShareHttpManagerTest {
}
