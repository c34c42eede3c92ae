// Stand-in for the host platform: the object database API (in-memory store, selects, MQL, programs).
package matrix.db;
