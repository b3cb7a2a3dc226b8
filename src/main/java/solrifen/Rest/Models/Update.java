package solrifen.Rest.Models;

/**
 * The answer of /update/check; nothing reads its fields yet.
 */
public class Update {
}
