package cmdmap;

/**
 * The command map of the kroad app mode; its cameras take the base NVT commands.
 */
public class IotaCmdMap extends CmdMap {
}
