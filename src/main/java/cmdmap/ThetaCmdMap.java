package cmdmap;

/**
 * The command map of the pacam app mode; its cameras take the base NVT commands.
 */
public class ThetaCmdMap extends CmdMap {
}
