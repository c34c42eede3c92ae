/** Stand-in for the host platform's object database API. */
package matrix.db;
