/*
 * Reads records from the configured topics through Azure Event Hubs' Kafka-compatible endpoint and
 * passes each record value to a new OrderIngester tagged "azureEventHub". The Kafka consumer is
 * created and subscribed during field initialisation, so constructing this class already connects.
 * startConsumer submits the poll loop to a static single-thread executor. destroyConsumer clears
 * the volatile running flag and wakes the consumer, so the loop exits and closes the consumer on
 * its own thread. destroyConsumer also closes the shared producer singleton and shuts the executor
 * down.
 */
package com.fendenor.infinity.api.servicerequest.stream.azure;

import com.konylabs.middleware.api.ServicesManager;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.CommitFailedException;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureEventHubKafkaConsumer {

    private final ServicesManager servicesManager = ServiceRequestUtilities.getServicesManager();
    private String[] topics = ServiceRequestUtilities.getTopics(servicesManager);
    private volatile boolean isRunning;
    /**
     * This counter is shared by all instances and guarded by the class lock in createConsumer. It
     * gives each consumer a distinct client.id, such as "...AzureEventHubKafkaConsumer0" for the
     * first instance and "...1" for the second.
     */
    private static int id = 0;
    /**
     * Field initialisers run in declaration order, so servicesManager and topics are already set
     * when createConsumer subscribes to topics.
     */
    private Consumer<String, String> consumer = createConsumer();
    /**
     * The executor is static and has one thread, so all instances share it. Once destroyConsumer
     * has shut it down, a later execute call is rejected, and startConsumer catches and logs that
     * rejection.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(1);
    private static final Logger LOGGER = LogManager.getLogger(AzureEventHubKafkaConsumer.class);

    /**
     * This method initiate the Azure Event Hub Kafka Consumer
     */
    public void startConsumer() {
        // A null consumer means creation failed, so starting does nothing.
        if (consumer != null) {
            try {
            	LOGGER.info("Azure startConsumer Invoked");
                // The flag is set before the task is submitted, so the loop sees true on its first
                // check.
                isRunning = true;
                EXECUTOR_SERVICE.execute(this::runConsumer);
            } catch (Exception e) {
            	LOGGER.error("Error in Azure kakfa startConsumer : ", e);
                 e.getMessage();
                 e.getCause();
            }
        }
    }

    /**
     * This method runs Azure Event Hub Kafka Consumer
     */
    private void runConsumer() {
        try {
            while (isRunning) {
                // Each poll waits up to 4 seconds and returns an empty batch on timeout. The loop
                // then checks isRunning again, unless wakeup interrupts the poll sooner.
                ConsumerRecords<String, String> consumerRecords = consumer.poll(Duration.ofSeconds(4));
                for (ConsumerRecord<String, String> cr : consumerRecords) {
                	LOGGER.info("Event Received in Azure Event Hub : " + cr.value());
                    // A fresh ingester is created for every record.
                    OrderIngester ingester = new OrderIngester();
                	ingester.processData(cr.value(), "azureEventHub");
                }
                // Offsets are committed only after the whole batch has been processed, including
                // empty batches. If processing stops partway through a batch, that batch is
                // delivered again.
                consumer.commitAsync();
            }
        }  catch (WakeupException e) {
            LOGGER.info("Azure kafka Consumer woken up to stop");
        }  catch (CommitFailedException e) {
        	LOGGER.error("CommitFailedException: ", e);
             e.getCause();
             e.getMessage();
        }  catch (Exception e) {
        	LOGGER.error("Exception: ", e);
              e.getCause();
              e.getMessage();
        }  finally {
            // Every way out of the loop closes the consumer on the polling thread.
            consumer.close();
        }
    }

    /**
     * This Method is to create Azure Event Hub Kafka Consumer
     *
     * @return the subscribed consumer, or null if it could not be created
     */
    private Consumer<String, String> createConsumer() {
    	try {
    	   LOGGER.info("Azure kafka create Consumer Invoked");
    	   String consumerGroupId ="";
    	   // Setting the context class loader lets the classes Kafka loads by name, such as the
    	   // login module, resolve through this class's loader.
    	   Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    	   Properties properties = new Properties();
    	   consumerGroupId = ServerConfigurations.SERVICE_REQUEST_CONSUMER.getValue();
    	   // The group id is the configured prefix followed by the fully qualified class name; for
    	   // example, "sr-" becomes
    	   // "sr-com.fendenor.infinity.api.servicerequest.stream.azure.AzureEventHubKafkaConsumer".
    	   consumerGroupId = consumerGroupId + AzureEventHubKafkaConsumer.class.getName();

    	   synchronized (AzureEventHubKafkaConsumer.class) {
    	      properties.put("client.id", AzureEventHubKafkaConsumer.class.getCanonicalName() + id);
    	      ++id;
    	   }

    	   properties.put("key.deserializer", StringDeserializer.class);
    	   properties.put("value.deserializer", StringDeserializer.class);
    	   properties.put("bootstrap.servers", ServerConfigurations.SERVICE_REQUEST_AZURE_BOOTSTRAP_SERVER.getValue());
    	   properties.put("request.timeout.ms", "60000");
    	   properties.put("security.protocol", ServerConfigurations.SERVICE_REQUEST_AZURE_SECURITY_PROTOCOL.getValue());
    	   properties.put("sasl.mechanism", ServerConfigurations.SERVICE_REQUEST_AZURE_SASL_MECHANISM.getValue());
    	   properties.put("group.id", consumerGroupId);
    	   // The fixed username and the configured connection string, used as the password, are
    	   // formatted into a PLAIN login module JAAS entry.
    	   final String username = "$ConnectionString";
    	   final String password = ServerConfigurations.SERVICE_REQUEST_AZURE_CONNECTION_STRING.getValue();
    	   final String jaasTemplate = "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"%s\" password=\"%s\";";
    	   final String jaasCfg = String.format(jaasTemplate, username, password);
    	   properties.put("sasl.jaas.config", jaasCfg);
    	   consumer = new KafkaConsumer<String, String>(properties);
    	   consumer.subscribe(Arrays.asList(topics));
    	   LOGGER.info("Azure kafka Consumer created");
    	   return consumer;
    	}
    	catch (Exception e) {
        	LOGGER.error("Exception in creating Azure Kafka Consumer: ", e);
        	// If construction succeeded but a later step such as subscribe failed, the half-built
        	// consumer is closed. Returning null then makes startConsumer a no-op.
        	if (consumer != null) {
        	    consumer.close();
        	}
            return null;
        }
    }

    /**
     * This method is to close Azure Event Hub Kafka Consumer
     */
    public void destroyConsumer() {
        // The flag is cleared first and wakeup breaks any poll that is blocking. The executor then
        // gets up to 5 seconds to let the loop finish closing the consumer, and shutdownNow
        // interrupts anything still running.
        isRunning = false;
        consumer.wakeup();
        AzureEventHubKafkaProducer AzureKafkaproducer = AzureEventHubKafkaProducer.getInstance();
        AzureKafkaproducer.close();
        EXECUTOR_SERVICE.shutdown();
        try {
            EXECUTOR_SERVICE.awaitTermination(5, TimeUnit.SECONDS);
            LOGGER.info("Gracefully Shutting down Azure kafka Consumer");
        } catch (InterruptedException e) {
        	LOGGER.error("Error occurred while destroying Kafka Consumer", e);
            // If the wait is interrupted, the consumer is closed from this thread instead.
            consumer.close();
        }
        EXECUTOR_SERVICE.shutdownNow();
    }
}
