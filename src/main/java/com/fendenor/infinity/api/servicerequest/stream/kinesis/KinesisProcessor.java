/*
 * Consumes batches of Kinesis records. Each record's bytes are decoded as UTF-8 text, parsed as
 * JSON and handed to a new OrderIngester with the source "kinesis". The processor checkpoints
 * after each batch and when a shard ends. Errors from single records and from checkpointing are
 * logged, not rethrown.
 */
package com.fendenor.infinity.api.servicerequest.stream.kinesis;

import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessor;
import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessorCheckpointer;
import com.amazonaws.services.kinesis.clientlibrary.lib.worker.ShutdownReason;
import com.amazonaws.services.kinesis.model.Record;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class KinesisProcessor implements IRecordProcessor {

	public KinesisProcessor() {
		super();
	}

	private final Logger LOG = LogManager.getLogger(KinesisProcessor.class);

	@Override
	public void initialize(String shardId) {
	}

	@Override
	public void processRecords(List<Record> records, IRecordProcessorCheckpointer iRecordProcessorCheckpointer) {
		for (Record r : records) {
			try {
				String jsonEventsString = StandardCharsets.UTF_8.decode(r.getData()).toString();
				// Parsing only checks the payload and feeds the log line; text that is not a JSON
				// object throws here, so ingestion is skipped.
				JSONObject jsonObject = new JSONObject(jsonEventsString);
				LOG.info("Order Received in Kinesis Consumer : " + jsonObject);
				// A new ingester is built for each record, and it receives the raw string rather
				// than the parsed object.
				OrderIngester ingester = new OrderIngester();
				ingester.processData(jsonEventsString, "kinesis");
			} catch (Exception e) {
				// The catch sits inside the loop, so one bad payload does not stop the rest of the
				// batch.
				LOG.error("Invalid order payload received" + e.getMessage());
			}
		}
		// The checkpoint covers the whole batch, including records that failed above.
		checkpoint(iRecordProcessorCheckpointer);
	}

	@Override
	public void shutdown(IRecordProcessorCheckpointer iRecordProcessorCheckpointer, ShutdownReason shutdownReason) {
		LOG.info("Gracefully Shutting down kinesis Consumer");
		// At the shard's end the checkpoint lets the worker complete the shard
		if (shutdownReason == ShutdownReason.TERMINATE) {
			checkpoint(iRecordProcessorCheckpointer);
		}
	}

	private void checkpoint(IRecordProcessorCheckpointer iRecordProcessorCheckpointer) {
		try {
			// A failed checkpoint is only logged; the next batch's checkpoint covers these records
			// too.
			iRecordProcessorCheckpointer.checkpoint();
		} catch (Exception e) {
			LOG.error("Unable to checkpoint the Kinesis records: " + e.getMessage());
		}
	}

}
