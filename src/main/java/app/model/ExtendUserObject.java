/*
 * Parse object subclass bound to the "ExtendUser" class; UserInfo keeps one under "etd".
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("ExtendUser")
public class ExtendUserObject extends ParseObject {

}
