/* Stand-in for the unserved com.baidu.location (Baidu location) SDK: receives the location that
 * LocationClient reports, on the main thread. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
