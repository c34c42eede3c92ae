// Stand-in for the host platform: e6w service constants.
package com.lanvebex.enovia.e6w.foundation;

public interface ServiceConstants {
}
