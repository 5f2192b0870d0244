package cmdmap;

/**
 * The command map of the luzhitong app mode; its cameras take the base NVT commands.
 */
public class GammaCmdMap extends CmdMap {
}
