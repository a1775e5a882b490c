/*
 * Builds the Spring-managed Elasticsearch transport client from three properties: the cluster name
 * it sends as cluster.name, and the host and port of the one node it connects to.
 */
package com.calbedor.livedata.configuration;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Elasticsearch配置
 */
@Configuration
public class ElasticsearchConfiguration {
    @Value("${es.cluster-name}")
    private String clusterName;
    @Value("${es.host}")
    private String host;
    @Value("${es.port}")
    private int port;

    @Bean
    public TransportClient transportClient() {
        // The test points this client at its embedded node by passing --es.port=9394, which is the
        // node's transport.tcp.port, and the matching cluster name livedata-test.
        return new TransportClient(ImmutableSettings.settingsBuilder().put("cluster.name", clusterName))
                .addTransportAddress(new InetSocketTransportAddress(host, port));
    }
}
