package entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse class "Match": a match between two users, registered with the other subclasses at start.
 */
@ParseClassName("Match")
public class MatchObject extends ParseObject {
}
