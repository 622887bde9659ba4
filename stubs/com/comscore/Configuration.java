// Stand-in for the Comscore analytics SDK's configuration: the publishers measurement goes to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<PublisherConfiguration> clients = new ArrayList<>();

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    List<PublisherConfiguration> getClients() {
        return clients;
    }
}
