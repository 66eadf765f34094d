/*
 * Value describing a connection: its state, a detailed network type, and a coarser category
 * derived from the type through a fixed EnumMap. Constructors are protected, so instances come
 * from this package or from subclasses.
 */
package com.branoro.mall.base.network;

import java.util.EnumMap;

/**
 * 网络状态
 *
 */
public class NetworkState {

    public enum ConnectionState {
        Unknown,
        Connected,
        Disconnected
    }

    public enum NetworkCategory {
        Unknown,
        Mobile,
        Wifi
    }

    public enum NetworkType {
        Unknown,
        Mobile2G,
        Mobile3G,
        Mobile4G,
        Wifi
    }

    /**
     * Every NetworkType has an entry, so setType() never leaves category null for a non-null type.
     */
    private static final EnumMap<NetworkType, NetworkCategory> typeToCategory = new EnumMap<NetworkType, NetworkCategory>(
            NetworkType.class);

    static {
        typeToCategory.put(NetworkType.Unknown, NetworkCategory.Unknown);
        typeToCategory.put(NetworkType.Mobile2G, NetworkCategory.Mobile);
        typeToCategory.put(NetworkType.Mobile3G, NetworkCategory.Mobile);
        typeToCategory.put(NetworkType.Mobile4G, NetworkCategory.Mobile);
        typeToCategory.put(NetworkType.Wifi, NetworkCategory.Wifi);
    }

    protected ConnectionState connection = ConnectionState.Unknown;
    protected NetworkCategory category = NetworkCategory.Unknown;
    protected NetworkType type = NetworkType.Unknown;

    protected NetworkState() {
    }

    /**
     * Type is kept only when connected; any other connection state forces Unknown. For example,
     * (Disconnected, Wifi) stores type Unknown and category Unknown.
     */
    protected NetworkState(ConnectionState connection, NetworkType type) {
        this.connection = connection;
        if (this.connection == ConnectionState.Connected) {
            setType(type);
        } else {
            setType(NetworkType.Unknown);
        }
    }

    /**
     * Keeps category in step with type; use this rather than assigning type directly.
     */
    protected void setType(NetworkType type) {
        this.type = type;
        this.category = typeToCategory.get(this.type);
    }

    public boolean isConnected() {
        return connection == ConnectionState.Connected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        // Category is left out because it follows from type.
        return this.connection == other.connection && this.type == other.type;
    }

}
