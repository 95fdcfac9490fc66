// Replacement server (stand-in) for the app's servers: one HTTP endpoint (/apis/... or /flow/...).
package stubserver;

interface HttpOp {
	/** The JSON answer (HTTP 200), or null when the op has answered through call.ex itself. */
	Object handle(HttpCall call) throws Exception;
}
