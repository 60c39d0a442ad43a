package com.alibaba.aoq.clientsdk.devicemonitor;

/**
 * What the device monitor reports to its delegate. Each enum's value is its position, from 0.
 */
public final class AoqDeviceMonitorTypes {

    private AoqDeviceMonitorTypes() {
    }

    public enum AoqNetReachability {
        AoqNetReachabilityNotReachable,
        AoqNetReachabilityViaWiFi,
        AoqNetReachabilityViaMobile;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AoqNetType {
        AoqNetTypeUnknown,
        AoqNetTypeWiFi,
        AoqNetType2G,
        AoqNetType3G,
        AoqNetType4G,
        AoqNetType5G;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AoqAppRunState {
        AoqAppRunStateForeground,
        AoqAppRunStateBackground;

        public int getValue() {
            return ordinal();
        }
    }

    public static class NetStatusInfo {
        public AoqNetReachability reachability = AoqNetReachability.AoqNetReachabilityNotReachable;
        public AoqNetType netType = AoqNetType.AoqNetTypeUnknown;
    }

    public static class AppStateInfo {
        public AoqAppRunState runState;
    }
}
