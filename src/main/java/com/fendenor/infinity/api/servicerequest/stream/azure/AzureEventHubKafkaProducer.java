/*
 * Holds a single Kafka producer for the Azure Event Hubs endpoint, created when the class is first
 * loaded. It uses the same bootstrap, SASL and connection-string settings as the consumer. If
 * creation fails, the producer field stays null: close() then does nothing and sendToAzureEventHub
 * throws IllegalStateException. The consumer's destroyConsumer closes this shared instance.
 */
package com.fendenor.infinity.api.servicerequest.stream.azure;

import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureEventHubKafkaProducer {
    private static final Logger LOGGER = LogManager.getLogger(AzureEventHubKafkaProducer.class);
    /**
     * The constructor runs once, during class initialisation. Because it catches its own
     * exceptions, a failed connection does not stop the class from loading.
     */
    private static final AzureEventHubKafkaProducer INSTANCE = new AzureEventHubKafkaProducer();
    private Producer<String, String> producer;

    /**
     * Private constructor that creates the underlying Kafka producer
     */
    private AzureEventHubKafkaProducer() {
        try {
            LOGGER.info("Creating Instance for Azure Event Hub Kafka producer");
            Properties properties = new Properties();
            properties.put("bootstrap.servers", ServerConfigurations.SERVICE_REQUEST_AZURE_BOOTSTRAP_SERVER.getValue());
            // The request timeout is 6000 ms, whereas the consumer uses 60000 ms.
            properties.put("request.timeout.ms", "6000");
            properties.put("sasl.mechanism", ServerConfigurations.SERVICE_REQUEST_AZURE_SASL_MECHANISM.getValue());
            properties.put("security.protocol", ServerConfigurations.SERVICE_REQUEST_AZURE_SECURITY_PROTOCOL.getValue());
            // The client.id has no counter because only this one instance exists.
            properties.put("client.id", AzureEventHubKafkaProducer.class.getCanonicalName());
            properties.put("key.serializer", StringSerializer.class);
            properties.put("value.serializer", StringSerializer.class);
            final String username = "$ConnectionString";
            final String password = ServerConfigurations.SERVICE_REQUEST_AZURE_CONNECTION_STRING.getValue();
            final String jaasTemplate = "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"%s\" password=\"%s\";";
            final String jaasCfg = String.format(jaasTemplate, username, password);
            properties.put("sasl.jaas.config", jaasCfg);
            producer = new KafkaProducer<>(properties);
        } catch (Exception e) {
            // Null marks a failed creation, and both close and sendToAzureEventHub check for it.
            producer = null;
            LOGGER.error("Error in creating Instance for Azure Event Hub Kafka producer : " + e.getMessage(), e);
             e.getCause();

        }
    }

    /**
     * @return AzureKafkaProducer object
     */
    public static AzureEventHubKafkaProducer getInstance() {
        return INSTANCE;
    }

    public void close() {
        if (producer != null) {
            producer.close();
        }
    }

    /**
     * @param message
     *            message received by request
     * @param topicName
     *            topic in which message need to push
     */
    public void sendToAzureEventHub(String message, String topicName) {
        if (producer == null) {
            throw new IllegalStateException("Azure Event Hub Kafka producer could not be created");
        }
        // Every record gets the key "1", so Kafka's default key hashing places all messages on the
        // same partition of the topic. send returns without waiting for the broker's
        // acknowledgement.
        producer.send(new ProducerRecord<>(topicName, Integer.toString(1), message));
    }
}
