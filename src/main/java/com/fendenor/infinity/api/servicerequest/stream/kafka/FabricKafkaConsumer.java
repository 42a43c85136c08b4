/*
 * Reads string records from the configured Kafka topics on a background thread and passes each
 * record value to an order ingester tagged with the source "kafka". The middleware services, topic
 * list and subscribed consumer are all built once, when an instance is created. startConsumer
 * hands the poll loop to a one-thread pool shared by every instance. destroyConsumer clears the
 * volatile flag, wakes any blocked poll and shuts the pool down; that flag is the only state
 * written by one thread and read by the other.
 */
package com.fendenor.infinity.api.servicerequest.stream.kafka;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.konylabs.middleware.api.ServicesManager;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricKafkaConsumer {
    private static final Logger LOGGER = LogManager.getLogger(FabricKafkaConsumer.class);
    private static ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
            .setNameFormat("ServiceRequestEngineExecutorService-%d").build();
    /**
     * Static and single-threaded, so a loop started by a second instance waits in the queue behind
     * the first. Once destroyConsumer has shut the pool down, it accepts no more tasks for the
     * life of the class.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(1, namedThreadFactory);
    /**
     * Field initializers run in declaration order, so topics and createConsumer see
     * servicesManager already set. Moving this line below them would make createConsumer return
     * null.
     */
    private final ServicesManager servicesManager = ServiceRequestUtilities.getServicesManager();
    private final String[] topics = ServiceRequestUtilities.getTopics(servicesManager);
    private final Consumer<String, String> consumer = createConsumer();
    /**
     * Volatile so that the pool thread sees the false written by destroyConsumer.
     */
    private volatile boolean isRunning;

    public void startConsumer() {
        // If consumer creation returned null, start does nothing and raises no error.
        if (consumer != null && servicesManager != null) {
            isRunning = true;
            EXECUTOR_SERVICE.execute(this::runConsumer);
        }
    }

    public void destroyConsumer() {
        isRunning = false;
        try {
            // wakeup is the one KafkaConsumer method meant to be called from another thread. It
            // makes the current or next poll throw WakeupException, so the loop exits without
            // waiting out the poll timeout.
            consumer.wakeup();
        } catch (Exception e) {
            LOGGER.debug("Couldn't close Kafka Consumer :" + e.toString());
        }
        // Stops the pool taking new tasks, waits up to 4 seconds for the loop to close the
        // consumer, then shutdownNow interrupts whatever is still running.
        EXECUTOR_SERVICE.shutdown();
        try {
            EXECUTOR_SERVICE.awaitTermination(4, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.warn("Error occurred while destroying Kafka Consumer", e);
        }
        if (EXECUTOR_SERVICE != null) {
            EXECUTOR_SERVICE.shutdownNow();
        }
    }

    private void runConsumer() {
        try {
        while (isRunning) {
            // Each poll waits at most 4 seconds, so the flag is rechecked at least that often even
            // without a wakeup.
            final ConsumerRecords<String, String> consumerRecords = consumer.poll(Duration.ofSeconds(4));
            consumerRecords.forEach(record -> processEvents(record.value()));
            // Offsets are committed only after every value in the batch has gone through
            // processEvents. Any exception other than WakeupException leaves the loop, and the
            // finally block still closes the consumer.
            consumer.commitAsync();
        }
        } catch (WakeupException e) {
            LOGGER.debug("Kafka Consumer woken up to stop");
        } finally {
            // Closing here keeps close on the pool thread, the same thread that polls.
            consumer.close();
        }
    }

    private Consumer<String, String> createConsumer() {
        if (servicesManager == null || topics == null) {
            return null;
        }
        // If either lookup throws, the values stay empty. For example, a failed group lookup
        // leaves the group id as just the class name.
        String consumerGroupId = "";
        String bootstrapServers = new String();
        try {
            bootstrapServers = servicesManager.getConfigurableParametersHelper().getServerProperty("SERVICE_REQUEST_KAFKA_SERVER_URL");
            consumerGroupId = ServerConfigurations.SERVICE_REQUEST_CONSUMER.getValue();
        } catch (Exception e) {
            LOGGER.debug("Couldn't find consumer group id from server configurations/ environment variables, defaulting to class name");
            LOGGER.debug(e.toString());
        }
        // The configured group id is joined to the fully qualified class name with no separator,
        // so "grpA" becomes "grpA" followed directly by the class name.
        consumerGroupId = consumerGroupId + FabricKafkaConsumer.class.getName();

        final Properties props = new Properties();
        props.put("bootstrap.servers", bootstrapServers);
        props.put("group.id", consumerGroupId);
        props.put("key.deserializer", StringDeserializer.class);
        props.put("value.deserializer", StringDeserializer.class);

        final Consumer<String, String> kafkaConsumer = new KafkaConsumer<>(props);
        // subscribe uses group management, so partitions are assigned during the first poll, not
        // here.
        kafkaConsumer.subscribe(Arrays.asList(topics));
        LOGGER.debug("Created Kafka consumer for server {} and topics {}", bootstrapServers, Arrays.toString(topics));
        return kafkaConsumer;
    }

    /**
     * A new ingester is built for each record, so no ingester state carries from one record to the
     * next.
     */
    private static void processEvents(String jsonEventsString) {
        OrderIngester ingester = new OrderIngester();
        ingester.processData(jsonEventsString, "kafka");
    }

}
