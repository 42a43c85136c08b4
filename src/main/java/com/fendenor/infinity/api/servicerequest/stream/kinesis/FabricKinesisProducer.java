/*
 * Publishes one message as a single UTF-8 record to a named Kinesis stream. Each call builds a
 * fresh client from the configured key, secret and region, then shuts it down after the put. A
 * blank key or secret is only logged. The put result's failed-record count decides the outcome:
 * zero logs success, and anything else throws, so callers see a rejected record as an exception.
 */
package com.fendenor.infinity.api.servicerequest.stream.kinesis;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.fendenor.infinity.api.servicerequest.config.ServerConfigurations;
import com.fendenor.infinity.api.servicerequest.utils.ServiceRequestUtilities;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricKinesisProducer {

	private static final Logger logger = LogManager.getLogger(FabricKinesisProducer.class);

	/**
	 * Sends data to Kinesis stream
	 * 
	 * @param message payload to send
	 * @param topic   target stream name
	 * @throws Exception when the stream rejects the record
	 */
	public static void sendToKinesis(String message, String topic) throws Exception {
		logger.info("Inside kinesis producer");
		AmazonKinesisClientBuilder clientBuilder = AmazonKinesisClientBuilder.standard();
		String aws_key = ServiceRequestUtilities
				.getPropertyValue(ServerConfigurations.SERVICE_REQUEST_AWS_ACCESS_KEY);
		String aws_secret = ServiceRequestUtilities
				.getPropertyValue(ServerConfigurations.SERVICE_REQUEST_AWS_ACCESS_SECRET);
		if (StringUtils.isBlank(aws_key)) {
			logger.debug("AWS KEY VALUE EMPTY/NULL");
			logger.error("AWS KEY VALUE EMPTY/NULL");
		}
		if (StringUtils.isBlank(aws_secret)) {
			logger.debug("AWS SECRET VALUE EMPTY/NULL");
			logger.error("AWS SECRET VALUE EMPTY/NULL");
		}
		final BasicAWSCredentials basicAWSCredentials = new BasicAWSCredentials(aws_key, aws_secret);
		clientBuilder.setRegion(ServerConfigurations.SERVICE_REQUEST_AWS_REGION.getValue());
		clientBuilder.setCredentials(new AWSStaticCredentialsProvider(basicAWSCredentials));

		AmazonKinesis kinesisClient = clientBuilder.build();

		PutRecordsRequest putRecordsRequest = new PutRecordsRequest();
		putRecordsRequest.setStreamName(topic);
		List<PutRecordsRequestEntry> putRecordsRequestEntryList = new ArrayList<>();
		PutRecordsRequestEntry putRecordsRequestEntry = new PutRecordsRequestEntry();
		putRecordsRequestEntry.setData(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
		// Every record sent here carries the same partition key, so all of them map to the same
		// shard of the stream.
		putRecordsRequestEntry.setPartitionKey("partitionKey-1");
		putRecordsRequestEntryList.add(putRecordsRequestEntry);
		putRecordsRequest.setRecords(putRecordsRequestEntryList);
		PutRecordsResult putRecordsResult;
		// The finally block shuts the client down even when putRecords throws. That exception then
		// propagates and the result checks below do not run.
		try {
			putRecordsResult = kinesisClient.putRecords(putRecordsRequest);
		} finally {
			kinesisClient.shutdown();
		}
		logger.info("Kinesis produce result : " + putRecordsResult);

		// The request holds exactly one entry, so the failed count is 0 or 1.
		if (putRecordsResult.getFailedRecordCount() == 0) {
			logger.info("Event successfully produced to topic : " + topic);
		} else {
			logger.info("Event failed to produce to topic : " + topic);
			throw new Exception("Event failed to produce to topic : " + topic);
		}
	}

}
