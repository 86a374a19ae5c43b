/*
 * Parse object subclass registered for the "Likes" class, with no fields of its own.
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Likes")
public class LikesObject extends ParseObject {

}
