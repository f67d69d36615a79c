/*
 * Declares a final subclass of MapOutline that adds no members.
 */
package unnamed;

public final class MapShape extends MapOutline {
}
