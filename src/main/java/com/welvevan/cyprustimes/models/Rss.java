package com.welvevan.cyprustimes.models;

/**
 * One fetched or stored feed, holding its channel.
 */
public class Rss {

    protected Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

}
