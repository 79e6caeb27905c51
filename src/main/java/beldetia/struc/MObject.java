package beldetia.struc;

/**
 * Base of the objects that a sketch holds.
 */
public class MObject {
}
