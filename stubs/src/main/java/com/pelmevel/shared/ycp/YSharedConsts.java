// Stand-in for the platform: an interface of shared constants; the module uses none of them.
package com.pelmevel.shared.ycp;

public interface YSharedConsts {
}
