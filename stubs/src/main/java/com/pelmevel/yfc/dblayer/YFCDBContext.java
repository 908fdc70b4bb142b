// Stand-in for the platform: the database context that commit listeners receive.
package com.pelmevel.yfc.dblayer;

public interface YFCDBContext {
}
