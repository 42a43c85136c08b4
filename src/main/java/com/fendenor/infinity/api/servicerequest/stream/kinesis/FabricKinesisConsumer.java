/*
 * Reads records from every shard of one Kinesis stream on a background thread and passes each
 * UTF-8 payload to the order ingester tagged "kinesis". runConsumer builds a client from the
 * configured key, secret and region, lists the shards and opens a TRIM_HORIZON iterator for each.
 * It then visits the shards in turn, fetching up to 25 records per call. After each processed
 * record, the shard's sequence number is written to the shared cache under a per-shard key. Before
 * each fetch, a cached number replaces the held iterator with one that starts after it.
 * destroyConsumer clears the volatile flag and shuts down the one-thread pool, which is shared by
 * all instances.
 */
package com.fendenor.infinity.api.servicerequest.stream.kinesis;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.services.kinesis.model.GetRecordsRequest;
import com.amazonaws.services.kinesis.model.GetRecordsResult;
import com.amazonaws.services.kinesis.model.GetShardIteratorRequest;
import com.amazonaws.services.kinesis.model.GetShardIteratorResult;
import com.amazonaws.services.kinesis.model.Record;
import com.amazonaws.services.kinesis.model.Shard;
import com.amazonaws.services.kinesis.model.ShardIteratorType;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricKinesisConsumer {
	private static final Logger LOGGER = LogManager.getLogger(FabricKinesisConsumer.class);
	private static ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
			.setNameFormat("ServiceRequestEngineExecutorServiceKinesis-%d").build();
	/**
	 * Static and single-threaded: a second instance's loop would wait behind the first, and after
	 * destroyConsumer the pool accepts no further tasks.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(1, namedThreadFactory);
	private volatile boolean isRunning;
	/**
	 * The actual cache key adds "_" and the shard id, so shard "s1" is stored under
	 * kinesis_SRMS_SEQ_NO_s1.
	 */
	private String kinesis_seq_key = "kinesis_SRMS_SEQ_NO";

	/**
	 * Sets the flag to start and create the instance of executor service to start
	 * the consumer
	 */
	public void startConsumer() {
		try {
			isRunning = true;
			// These properties turn off the AWS SDK's CBOR wire format. runConsumer sets them
			// again on the pool thread before it builds the client.
			System.setProperty("AWS_CBOR_DISABLE", "true");
			System.setProperty("com.amazonaws.sdk.disableCbor", "true");

			// The catch only covers submission, such as a task rejected after the pool was shut
			// down. Failures inside runConsumer are logged there.
			EXECUTOR_SERVICE.execute(this::runConsumer);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Encapsulates the code to start the consumer and process the events from the
	 * Kinesis stream
	 */
	private void runConsumer() {
		try {
			long recordNum = 0;
			int INTERVAL = 2000;
			String lastSavedSequenceNumber = "";
			System.setProperty("AWS_CBOR_DISABLE", "true");
			System.setProperty("com.amazonaws.sdk.disableCbor", "true");
			String aws_key = ServiceRequestUtilities
					.getPropertyValue(ServerConfigurations.SERVICE_REQUEST_AWS_ACCESS_KEY);
			String aws_secret = ServiceRequestUtilities
					.getPropertyValue(ServerConfigurations.SERVICE_REQUEST_AWS_ACCESS_SECRET);
			// A blank key or secret is only logged and setup goes on. Any exception that follows
			// ends runConsumer through the outer catch.
			if (StringUtils.isBlank(aws_key)) {
				LOGGER.debug("AWS KEY VALUE EMPTY/NULL");
				LOGGER.error("AWS KEY VALUE EMPTY/NULL");
			}
			if (StringUtils.isBlank(aws_secret)) {
				LOGGER.debug("AWS SECRET VALUE EMPTY/NULL");
				LOGGER.error("AWS SECRET VALUE EMPTY/NULL");
			}
			final BasicAWSCredentials awsCredentials = new BasicAWSCredentials(aws_key, aws_secret);
			AmazonKinesisClient client = new AmazonKinesisClient(awsCredentials);
			client.setRegion(RegionUtils.getRegion(ServerConfigurations.SERVICE_REQUEST_AWS_REGION.getValue()));

			// This call only feeds the debug log; the shard list comes from the second
			// describeStream call below.
			LOGGER.debug(client.describeStream(ServerConfigurations.SERVICE_REQUEST_TOPIC.getValue()).toString());

			List<Shard> initialShardData = client.describeStream(ServerConfigurations.SERVICE_REQUEST_TOPIC.getValue())
					.getStreamDescription().getShards();
			LOGGER.debug("\nlist of shards:");
			initialShardData.forEach(d -> LOGGER.debug(d.toString()));

			// TRIM_HORIZON starts at the oldest record the stream still holds. These iterators are
			// used only until the cache holds a sequence number for a shard. The shard list and
			// the array size are fixed here for the whole loop.
			List<String> initialShardIterators = initialShardData.stream()
					.map(s -> client.getShardIterator(new GetShardIteratorRequest()
							.withStreamName(
									ServerConfigurations.SERVICE_REQUEST_TOPIC.getValueIfExists())
							.withShardId(s.getShardId()).withShardIteratorType(ShardIteratorType.TRIM_HORIZON))
							.getShardIterator())
					.collect(Collectors.toList());

			LOGGER.debug("\nlist of ShardIterators:");
			initialShardIterators.forEach(i -> LOGGER.debug(i));
			LOGGER.debug("\nwaiting for messages....");
			// The shards are read in turn, each from its own iterator and its own cached sequence number
			String[] shardIterators = initialShardIterators.toArray(new String[0]);
			// Indexes both initialShardData and shardIterators, which share the same order.
			int shard = 0;

			while (isRunning) {
				try {
					String shardId = initialShardData.get(shard).getShardId();
					String shardIterator = shardIterators[shard];
					// The cache is read on every pass. Whenever it holds a number, a fresh
					// AFTER_SEQUENCE_NUMBER iterator is used instead of the one kept from the last
					// fetch.
					lastSavedSequenceNumber = getSeqFromCache(shardId);
					if (StringUtils.isNotBlank(lastSavedSequenceNumber)) {
						GetShardIteratorRequest getShardIteratorRequest = new GetShardIteratorRequest();
						getShardIteratorRequest.setStreamName(ServerConfigurations.SERVICE_REQUEST_TOPIC.getValue());
						getShardIteratorRequest.setShardId(shardId);
						getShardIteratorRequest.setShardIteratorType("AFTER_SEQUENCE_NUMBER");
						getShardIteratorRequest.setStartingSequenceNumber(lastSavedSequenceNumber);

						GetShardIteratorResult getShardIteratorResult = client.getShardIterator(getShardIteratorRequest);
						shardIterator = getShardIteratorResult.getShardIterator();
					}
					GetRecordsRequest getRecordsRequest = new GetRecordsRequest();
					getRecordsRequest.setShardIterator(shardIterator);
					getRecordsRequest.setLimit(25);

					GetRecordsResult recordResult = client.getRecords(getRecordsRequest);
					// An empty result skips the sleep and moves straight on to the next shard.
					if (recordResult.getRecords().size() != 0) {
						for (Record record : recordResult.getRecords()) {
							try {
								// Takes the ByteBuffer's backing array whole and decodes it as
								// UTF-8.
								String rec = new String(record.getData().array(), StandardCharsets.UTF_8);
								processEvents(rec);
								LOGGER.debug("kinesis message received");
								LOGGER.debug(record.getApproximateArrivalTimestamp().toString() + "\n");
								// The number is stored only after processEvents returns. A record
								// that throws is logged and skipped, and a later record in the
								// same batch still stores its own higher number.
								storeSeqCache(shardId, record.getSequenceNumber().toString());
							} catch (Exception e) {
								LOGGER.error("Could not process the record " + record.getSequenceNumber()
										+ " from Kinesis stream result", e);
							}
						}

						// Running total of records fetched from all shards since start, including
						// records that failed to process.
						recordNum += recordResult.getRecords().size();
						LOGGER.debug("\nReceived " + recordNum + " records. sleep for " + INTERVAL / 1000 + "s ...");
						LOGGER.debug("\nwaiting for messages....");

						try {
							// Pauses 2000 ms only after a non-empty batch. An interrupt is logged
							// and the loop goes on while isRunning stays true.
							Thread.sleep(INTERVAL);
						} catch (InterruptedException exception) {
							LOGGER.debug("Receving InterruptedException. Exiting ...");
						}
					}

					// Keeps the next iterator for this shard; it is replaced on the next pass if
					// the cache holds a number.
					shardIterators[shard] = recordResult.getNextShardIterator();
				} catch (Exception e) {
					LOGGER.error(e.getMessage());
				}
				// With 3 shards the index runs 0, 1, 2, 0. With no shards, the modulo by zero
				// throws here, outside the inner try, and the outer catch ends runConsumer.
				shard = (shard + 1) % shardIterators.length;
			}
			// Reached only when the flag is cleared, not when the outer catch ends the method.
			client.shutdown();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Sets the flag to stop the runConsumer method and kills the consumer
	 */
	public void destroyConsumer() {
		// The loop checks the flag once per shard pass and may be mid-fetch or mid-sleep. The pool
		// is given 4 seconds, then shutdownNow interrupts it.
		isRunning = false;
		try {
			EXECUTOR_SERVICE.shutdown();
		} catch (Exception e) {
			LOGGER.error("Error occurred while destroying Kinesis Consumer", e);
		}
		try {
			EXECUTOR_SERVICE.awaitTermination(4, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn("Error occurred while destroying Kafka Consumer", e);
		}
		if (EXECUTOR_SERVICE != null) {
			EXECUTOR_SERVICE.shutdownNow();
		}
	}

	/**
	 * This method stores the latest sequence number of a shard to the cache
	 * 
	 * @param shardId the shard the record was read from
	 * @param seqNo sequence number to store
	 * @return the cache key, or an empty string on failure
	 */
	private String storeSeqCache(String shardId, String seqNo) {
		// runConsumer ignores the returned key. If the add fails, the record still counts as
		// processed but its position is not saved.
		String key = kinesis_seq_key + "_" + shardId;
		try {
			CacheImpl.FABRIC_CACHE.getCache().add(key, seqNo, 60000000L);
		} catch (Exception e) {
			LOGGER.error(e);
			LOGGER.debug("Error occured while caching AuthToken while creating ServiceRequest for order");
			return "";
		}
		return key;
	}

	/**
	 * This method return the latest sequence number of a shard from cache
	 * 
	 * @param shardId the shard to read
	 * @return the cached sequence number, or an empty string on failure
	 */
	private String getSeqFromCache(String shardId) {
		try {
			// The cast relies on storeSeqCache having stored a String. A null or blank result
			// leaves the iterator from the previous fetch in use.
			return (String) CacheImpl.FABRIC_CACHE.getCache().get(kinesis_seq_key + "_" + shardId);
		} catch (Exception e) {
			LOGGER.error(e);
			LOGGER.debug("Error occured while caching AuthToken while creating ServiceRequest for order");
		}
		// An error reads the same as having no saved position.
		return "";
	}

	/**
	 * This method processes the events consumed from the Kinesis stream
	 * 
	 * @param jsonEventsString consumed event payload
	 */
	private static void processEvents(String jsonEventsString) {
		// A new ingester is built for each record, so no ingester state carries between records.
		OrderIngester ingester = new OrderIngester();
		ingester.processData(jsonEventsString, "kinesis");
	}

}
