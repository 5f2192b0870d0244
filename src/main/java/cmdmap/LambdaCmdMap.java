package cmdmap;

/**
 * The command map of the skycamm app mode; its cameras take the base NVT commands.
 */
public class LambdaCmdMap extends CmdMap {
}
