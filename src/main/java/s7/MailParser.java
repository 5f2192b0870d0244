package s7;

/**
 * The mail parser a Vii mail data handler holds; MailDataPhraser parses each message itself, so
 * nothing is called on it.
 */
public class MailParser {
}
