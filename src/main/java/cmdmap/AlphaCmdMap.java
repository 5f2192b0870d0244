package cmdmap;

/**
 * The command map of the looking app mode; its cameras take the base NVT commands.
 */
public class AlphaCmdMap extends CmdMap {
}
