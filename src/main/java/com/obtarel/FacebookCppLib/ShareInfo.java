/*
 * Plain link data passed to the client's share calls.
 */
package com.obtarel.FacebookCppLib;

public final class ShareInfo {
    public String link;
    public String name;
    public String caption;
    public String description;
    public String picture;
}
