package standin;

/**
 * Stand-in server (stands in for the app's HTTP API): the work of one path.
 * Return a String (sent as is), a byte[] (sent as is), or any other object (sent as JSON by fastjson).
 */
public interface Handler {
    Object handle(Req r) throws Exception;
}
