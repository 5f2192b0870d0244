package cmdmap;

/**
 * The command map of the papago and gocam app mode; its cameras take the base NVT commands.
 */
public class EtaCmdMap extends CmdMap {
}
