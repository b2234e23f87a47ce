package com.brinorix.pool.context.interfaces;

/**
 * Extra information a caller hands to a connection pool when it asks for a connection, for pools
 * whose connections depend on who is asking (e.g. a web service call with the user's details).
 * The JDBC pools do not use it.
 */
public interface ConnectionContext {
}
