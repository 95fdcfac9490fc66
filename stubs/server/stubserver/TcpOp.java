// Replacement server (stand-in) for the app's servers: one TCP operation (a callMethod at a service position).
package stubserver;

interface TcpOp {
	/** The reply JSON (state, info, params), or null to send none. */
	Object handle(TcpCall call) throws Exception;
}
