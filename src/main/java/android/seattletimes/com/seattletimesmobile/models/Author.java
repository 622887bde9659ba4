/*
 * Author of an article; only its name is read, through getName.
 */
package android.seattletimes.com.seattletimesmobile.models;

public class Author {

    String mug, name, title, slug;
    boolean is_columnist;

    public String getName() {
        return name;
    }
}
