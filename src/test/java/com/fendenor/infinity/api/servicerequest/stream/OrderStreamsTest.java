/*
 * Tests that orders arriving on Kafka, Azure Event Hub or Kinesis each reach the backend as one
 * stopCheque command, in order, carrying the cached authorization and the order's legal entity,
 * and that destroying the servlet stops the consumer. Two @BeforeAll methods start a single-node
 * KRaft broker with one topic and a kinesalite process, and publish their addresses and settings
 * as system properties before any servlet starts; the @AfterAll methods undo both. Each test picks
 * its stream through SERVICE_REQUEST_STREAM_NAME before init(), and awaitCommands polls the
 * per-test TestBackend for the commanded cheques. The last test drives the Kinesis record
 * processor directly with a recording checkpointer.
 */
package com.fendenor.infinity.api.servicerequest.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.IdleConnectionReaper;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessor;
import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessorCheckpointer;
import com.amazonaws.services.kinesis.clientlibrary.lib.worker.ShutdownReason;
import com.amazonaws.services.kinesis.clientlibrary.types.UserRecord;
import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;
import com.amazonaws.services.kinesis.model.Record;
import com.fendenor.infinity.api.commons.cache.impl.CacheImpl;
import com.fendenor.infinity.api.servicerequest.ingester.OrderIngester;
import com.fendenor.infinity.api.servicerequest.servlet.ServiceRequestCustomResourcesServlet;
import com.fendenor.infinity.api.servicerequest.stream.azure.AzureEventHubKafkaConsumer;
import com.fendenor.infinity.api.servicerequest.stream.azure.AzureEventHubKafkaProducer;
import com.fendenor.infinity.api.servicerequest.stream.kafka.FabricKafkaConsumer;
import com.fendenor.infinity.api.servicerequest.stream.kinesis.FabricKinesisProducer;
import com.fendenor.infinity.api.servicerequest.stream.kinesis.KinesisProcessorFactory;
import com.fendenor.infinity.test.TestBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import org.apache.commons.io.FileUtils;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.storage.Formatter;
import org.apache.kafka.server.common.MetadataVersion;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The order streams: one real Kafka broker (KRaft, on 127.0.0.1) shared by the Kafka and Event Hub tests; kinesalite
 * (npm, on 127.0.0.1 with TLS) plays Kinesis, the AWS SDK pointed at it by a regions file.
 */
class OrderStreamsTest {

    /**
     * Service key under which the backend answers stopCheque and records each call the ingester
     * makes.
     */
    private static final String CMD = OrderIngester.ORDER_COMMANDS_SERVICE;
    /**
     * Used both as the Kafka topic and as the Kinesis stream name.
     */
    private static final String TOPIC = "srOrders";
    private static File dir;
    private static KafkaRaftServer broker;
    private static String bootstrap;
    private static Admin admin;
    private static final String REGION = "eu-west-1";
    /**
     * Node process whose first output line tells whether kinesalite is listening; destroyed after
     * all tests.
     */
    private static Process kinesalite;
    private static File regions;
    /**
     * A new backend per test, so the calls recorded by one test never show up in another.
     */
    private TestBackend backend;

    @BeforeAll
    static void startBroker() throws Exception {
        // One temp directory holds both the log and the metadata log; it is deleted once the
        // broker has fully shut down.
        dir = Files.createTempDirectory("kafka").toFile();
        // Two ports: one for client traffic (PLAINTEXT) and one for the controller quorum.
        int port = freePort(), controller = freePort();
        // A KRaft node will not start on an unformatted directory, so storage is formatted first
        // with a fresh cluster id and the same node id 1 the config uses.
        new Formatter().setNodeId(1).setClusterId(Uuid.randomUuid().toString()).setDirectories(List.of(dir.getPath()))
                .setMetadataLogDirectory(dir.getPath()).setReleaseVersion(MetadataVersion.LATEST_PRODUCTION)
                .setControllerListenerName("CONTROLLER").setPrintStream(System.out).run();
        // The one node is both broker and controller and the only quorum voter; the offsets topic
        // needs replication factor 1 because there is a single broker, and a zero rebalance delay
        // lets a consumer group start reading without the default wait.
        broker = new KafkaRaftServer(new KafkaConfig(Map.of("process.roles", "broker,controller", "node.id", "1",
                "listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controller,
                "controller.listener.names", "CONTROLLER", "controller.quorum.voters", "1@127.0.0.1:" + controller,
                "log.dirs", dir.getPath(), "offsets.topic.replication.factor", "1", "offsets.topic.num.partitions", "1",
                "group.initial.rebalance.delay.ms", "0")), Time.SYSTEM);
        broker.startup();
        bootstrap = "127.0.0.1:" + port;
        admin = Admin.create(Map.of("bootstrap.servers", bootstrap));
        // Blocking on get() ensures the topic exists before any test produces to it.
        admin.createTopics(List.of(new NewTopic(TOPIC, 1, (short) 1))).all().get();
        // The group prefix must match the "srGroup." that members() and startServlet put before a
        // consumer class name.
        System.setProperty("SERVICE_REQUEST_TOPIC", TOPIC);
        System.setProperty("SERVICE_REQUEST_CONSUMER", "srGroup.");
    }

    @AfterAll
    static void stopBroker() throws Exception {
        admin.close();
        broker.shutdown();
        // Waiting for the shutdown to finish keeps the directory from being deleted while the
        // broker still has files open.
        broker.awaitShutdown();
        FileUtils.deleteDirectory(dir);
        System.clearProperty("SERVICE_REQUEST_TOPIC");
        System.clearProperty("SERVICE_REQUEST_CONSUMER");
    }

    @BeforeAll
    static void startKinesalite() throws Exception {
        int port = freePort();
        // createStreamMs 0 makes new streams go ACTIVE at once, so the wait in the Kinesis test
        // stays short; the script prints "listening" only after the port is bound, and it needs
        // node and the kinesalite package on the machine.
        kinesalite = new ProcessBuilder("node", "-e", "require('kinesalite')({ssl: true, createStreamMs: 0}).listen("
                + port + ", '127.0.0.1', () => console.log('listening'))").redirectErrorStream(true).start();
        // Standard error is merged into this stream, so if node fails, its error message is the
        // line read here and goes into the exception.
        String line = new BufferedReader(new InputStreamReader(kinesalite.getInputStream())).readLine();
        if (!"listening".equals(line)) {
            throw new IllegalStateException("kinesalite did not start: " + line);
        }
        // The regions file maps the kinesis endpoint of REGION to the local port over HTTPS only.
        regions = File.createTempFile("regions", ".xml");
        Files.writeString(regions.toPath(), "<XmlFile><Regions><Region><Name>" + REGION + "</Name><Endpoint>"
                + "<ServiceName>kinesis</ServiceName><Http>false</Http><Https>true</Https><Hostname>127.0.0.1:" + port
                + "</Hostname></Endpoint></Region></Regions></XmlFile>");
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        // Lets the SDK accept the TLS certificate kinesalite serves.
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        // kinesalite keeps a record put over CBOR in a form that it cannot give back over JSON, as the consumer reads
        System.setProperty("com.amazonaws.sdk.disableCbor", "true");
        // RegionUtils caches region metadata, so it is reloaded here for the override file to take
        // effect, and reloaded again after teardown to drop it.
        RegionUtils.initialize();
        // Region and credentials for the code under test, matching the client the Kinesis test
        // builds itself.
        System.setProperty("SERVICE_REQUEST_AWS_REGION", REGION);
        System.setProperty("SERVICE_REQUEST_AWS_ACCESS_KEY", "test-key");
        System.setProperty("SERVICE_REQUEST_AWS_ACCESS_SECRET", "test-secret");
    }

    @AfterAll
    static void stopKinesalite() throws Exception {
        kinesalite.destroy();
        // Waiting for the process to exit frees its port before the JVM moves on.
        kinesalite.waitFor();
        for (String property : List.of("com.amazonaws.regions.RegionUtils.fileOverride",
                "com.amazonaws.sdk.disableCertChecking", "com.amazonaws.sdk.disableCbor", "SERVICE_REQUEST_AWS_REGION",
                "SERVICE_REQUEST_AWS_ACCESS_KEY", "SERVICE_REQUEST_AWS_ACCESS_SECRET")) {
            System.clearProperty(property);
        }
        RegionUtils.initialize();
        Files.delete(regions.toPath());
    }

    /**
     * Binds port 0 so the OS picks a free port, closes the socket and returns the number for a
     * server to bind afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Every stopCheque command gets a Completed status back.
        backend.on(CMD, "stopCheque", c -> "{\"status\":\"Completed\"}");
        // Caches the bearer token under "auth-s", the uuid every order() carries; awaitCommands
        // checks that each command arrives with exactly this authorization.
        CacheImpl.FABRIC_CACHE.getCache().add("auth-s", "Bearer stream-user", 60000);
    }

    @AfterEach
    void tearDown() {
        backend.close();
        // Each test sets its stream name, so clearing it keeps one test's choice from reaching the
        // next servlet's init().
        System.clearProperty("SERVICE_REQUEST_STREAM_NAME");
    }

    /** An order context as the backend delegate builds it for a service request. */
    private static String order(String cheque) {
        // The cheque number becomes the serviceReqId suffix and the requestOut field the ingester
        // forwards, so chequesCommanded can match each command to its order; uuid links to the
        // cached token and legalEntityId becomes the companyid header.
        return new JSONObject().put("commandName", "stopCheque").put("uuid", "auth-s").put("legalEntityId", "GB1")
                .put("serviceReqId", "SR-" + cheque).put("requestOut", new JSONObject().put("chequeNumber", cheque))
                .toString();
    }

    private List<String> chequesCommanded() {
        List<String> cheques = new ArrayList<>();
        // Cheques are gathered in the order the backend received the calls.
        backend.calls(CMD, "stopCheque").forEach(c -> cheques.add(c.json().getString("chequeNumber")));
        return cheques;
    }

    /** Waits for the last cheque's command; the commands that reached the backend are the cheques', in order. */
    private void awaitCommands(String... cheques) throws Exception {
        // Needs at least one cheque; with none, this index is out of bounds.
        String last = cheques[cheques.length - 1];
        // Polls up to 300 times at 100 ms, about 30 seconds, and does not fail on timeout; the
        // exact-list assertion below reports a missing command.
        for (int i = 0; i < 300 && !chequesCommanded().contains(last); i++) {
            Thread.sleep(100);
        }
        // The whole list must match, so a duplicate, a skipped or a reordered command fails too;
        // for example, a replayed S1 would make awaitCommands("S2", "S3") see [S1, S2, S3].
        assertEquals(List.of(cheques), chequesCommanded());
        for (TestBackend.Call call : backend.calls(CMD, "stopCheque")) {
            assertEquals("Bearer stream-user", call.headers.get("authorization"));
            assertEquals("GB1", call.headers.get("companyid"));
        }
    }

    private static int members(Class<?> consumer) throws Exception {
        String group = "srGroup." + consumer.getName();
        // The member count drops to 0 only once the consumer has left the group, which the tests
        // use to show that destroy() closed it.
        return admin.describeConsumerGroups(List.of(group)).all().get().get(group).members().size();
    }

    /** Starts the servlet, the stream's group having read the topic up to its end before (else it starts at the latest). */
    private static ServiceRequestCustomResourcesServlet startServlet(Class<?> consumer) throws Exception {
        TopicPartition partition = new TopicPartition(TOPIC, 0);
        // Committing the topic's current end for the consumer's group makes it start exactly
        // there: records of earlier tests are skipped, and a record sent after init() but before
        // partitions are assigned is still read rather than lost to a start at the latest offset.
        // For example, after the Kafka test wrote K1 at offset 0, the Event Hub group is set to 1,
        // so it reads only A1.
        long end = admin.listOffsets(Map.of(partition, OffsetSpec.latest())).partitionResult(partition).get().offset();
        admin.alterConsumerGroupOffsets("srGroup." + consumer.getName(), Map.of(partition, new OffsetAndMetadata(end)))
                .all().get();
        ServiceRequestCustomResourcesServlet servlet = new ServiceRequestCustomResourcesServlet();
        // init() starts the consumer picked by SERVICE_REQUEST_STREAM_NAME.
        servlet.init();
        return servlet;
    }

    @Test
    void kafkaConsumerStartedByTheServletIngestsOrdersUntilDestroyed() throws Exception {
        System.setProperty("SERVICE_REQUEST_STREAM_NAME", "kafka");
        System.setProperty("SERVICE_REQUEST_KAFKA_SERVER_URL", bootstrap);
        ServiceRequestCustomResourcesServlet servlet = startServlet(FabricKafkaConsumer.class);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", bootstrap),
                new StringSerializer(), new StringSerializer())) {
            // get() waits for the broker's acknowledgement, so the order is on the topic before
            // polling starts.
            producer.send(new ProducerRecord<>(TOPIC, order("K1"))).get();
        }
        awaitCommands("K1");

        servlet.destroy();
        // Checked after destroy(), so it fails if the consumer is still in the group.
        assertEquals(0, members(FabricKafkaConsumer.class));
    }

    @Test
    void azureEventHubProducerDeliversAnOrderThatTheServletStartedConsumerIngests() throws Exception {
        System.setProperty("SERVICE_REQUEST_STREAM_NAME", "azureEventHub");
        System.setProperty("SERVICE_REQUEST_AZURE_BOOTSTRAP_SERVER", bootstrap);
        // PLAINTEXT lets the Event Hub client reach the local broker without TLS.
        System.setProperty("SERVICE_REQUEST_AZURE_SECURITY_PROTOCOL", "PLAINTEXT");
        System.setProperty("SERVICE_REQUEST_AZURE_SASL_MECHANISM", "PLAIN");
        System.setProperty("SERVICE_REQUEST_AZURE_CONNECTION_STRING", "Endpoint=sb://hub.local/");
        ServiceRequestCustomResourcesServlet servlet = startServlet(AzureEventHubKafkaConsumer.class);
        // The shared producer instance sends straight to the topic the servlet's consumer reads.
        AzureEventHubKafkaProducer.getInstance().sendToAzureEventHub(order("A1"), TOPIC);
        awaitCommands("A1");

        servlet.destroy();
        assertEquals(0, members(AzureEventHubKafkaConsumer.class));
    }

    @Test
    void azureEventHubProducerThatCouldNotBeCreatedClosesAndRefusesToSend() throws Exception {
        // Without a bootstrap server, the producer cannot create its client.
        System.clearProperty("SERVICE_REQUEST_AZURE_BOOTSTRAP_SERVER");
        Constructor<AzureEventHubKafkaProducer> create = AzureEventHubKafkaProducer.class.getDeclaredConstructor();
        create.setAccessible(true);
        // The private constructor is called by reflection to get a fresh instance rather than the
        // shared one.
        AzureEventHubKafkaProducer producer = create.newInstance();

        producer.close();
        // A closed producer must reject sends with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> producer.sendToAzureEventHub(order("A2"), TOPIC));
    }

    /**
     * One test: a second servlet init() in this JVM starts no Kinesis consumer (its executor is static). The stream
     * has two shards, each read on after the sequence number cached for it.
     */
    @Test
    void kinesisConsumerStartedByTheServletResumesAfterTheCachedOrderAndIngestsUntilDestroyed() throws Exception {
        System.setProperty("SERVICE_REQUEST_STREAM_NAME", "kinesis");
        // The region resolves through the regions override to kinesalite.
        AmazonKinesis kinesis = AmazonKinesisClientBuilder.standard().withRegion(REGION)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("test-key", "test-secret")))
                .build();
        // Two shards split the hash key space in half.
        kinesis.createStream(TOPIC, 2);
        // Waits up to 100 times 50 ms for the stream to become ACTIVE.
        for (int i = 0; i < 100
                && !"ACTIVE".equals(kinesis.describeStream(TOPIC).getStreamDescription().getStreamStatus()); i++) {
            Thread.sleep(50);
        }
        // S1 goes in before the servlet starts; caching its sequence number under its shard's key
        // makes the consumer resume after it, so S1 must never be commanded.
        PutRecordResult ingested = kinesis.putRecord(TOPIC,
                ByteBuffer.wrap(order("S1").getBytes(StandardCharsets.UTF_8)), "partitionKey-1");
        CacheImpl.FABRIC_CACHE.getCache().add("kinesis_SRMS_SEQ_NO_" + ingested.getShardId(),
                ingested.getSequenceNumber(), 60000);
        // No group offsets are needed here, so the servlet is started directly rather than through
        // startServlet.
        ServiceRequestCustomResourcesServlet servlet = new ServiceRequestCustomResourcesServlet();
        servlet.init();
        // The invalid record between two orders must be skipped without stopping S3 from being
        // ingested.
        for (String data : List.of(order("S2"), "not an order", order("S3"))) {
            FabricKinesisProducer.sendToKinesis(data, TOPIC);
        }
        awaitCommands("S2", "S3");
        // an order on the other shard: the hash keys of the two shards are [0, 2^127) and [2^127, 2^128)
        kinesis.putRecord(new PutRecordRequest().withStreamName(TOPIC).withPartitionKey("other")
                .withData(ByteBuffer.wrap(order("S5").getBytes(StandardCharsets.UTF_8))).withExplicitHashKey(
                        ingested.getShardId().endsWith("0") ? "340282366920938463463374607431768211455" : "0"));
        // S5 lands on a shard with no cached sequence number and must still be read, after S2 and
        // S3.
        awaitCommands("S2", "S3", "S5");

        // The consumer thread is found by name before destroy(); get() throws if no such thread is
        // running.
        Thread consumer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("ServiceRequestEngineExecutorServiceKinesis")).findFirst().get();
        servlet.destroy();
        // S4, sent after destroy(), must not be commanded, and the consumer thread must end within
        // 10 seconds.
        FabricKinesisProducer.sendToKinesis(order("S4"), TOPIC);
        consumer.join(10000);
        assertFalse(consumer.isAlive());
        assertEquals(List.of("S2", "S3", "S5"), chequesCommanded());
        // The SDK registers each new client's connection manager with IdleConnectionReaper, so an
        // unchanged count shows that sendToKinesis reused its client instead of building one for
        // S6.
        int clients = IdleConnectionReaper.getRegisteredConnectionManagers().size();
        FabricKinesisProducer.sendToKinesis(order("S6"), TOPIC);
        assertEquals(clients, IdleConnectionReaper.getRegisteredConnectionManagers().size());
    }

    @Test
    void kinesisProcessorIngestsEachValidRecordSkipsAnInvalidOneAndCheckpoints() {
        List<Record> records = new ArrayList<>();
        for (String data : List.of(order("N1"), "not an order", order("N2"))) {
            // Sequence numbers are the list size before each add: 0, 1 and 2.
            records.add(new Record().withData(ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8)))
                    .withPartitionKey("partitionKey-1").withSequenceNumber(String.valueOf(records.size())));
        }
        List<String> checkpoints = new ArrayList<>();
        // The proxy records each call as the method name plus its argument count, so a no-argument
        // checkpoint() shows up as "checkpoint"; the ternary returns null either way.
        IRecordProcessorCheckpointer checkpointer = (IRecordProcessorCheckpointer) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IRecordProcessorCheckpointer.class },
                (proxy, method, args) -> checkpoints.add(method.getName() + (args == null ? "" : args.length)) ? null : null);
        // The processor is made directly, without a worker, so it runs on this thread.
        IRecordProcessor processor = new KinesisProcessorFactory().createProcessor();
        // deaggregate passes non-aggregated records through as UserRecords, which are copied into
        // a list of Record for processRecords.
        processor.processRecords(new ArrayList<>(UserRecord.deaggregate(records)), checkpointer);

        assertEquals(List.of("N1", "N2"), chequesCommanded());
        // One checkpoint for the whole batch, not one per record.
        assertEquals(List.of("checkpoint"), checkpoints);
        // A ZOMBIE shutdown adds no checkpoint, while TERMINATE adds one, taking the count from
        // one to two.
        processor.shutdown(checkpointer, ShutdownReason.ZOMBIE);
        processor.shutdown(checkpointer, ShutdownReason.TERMINATE);
        assertEquals(List.of("checkpoint", "checkpoint"), checkpoints);
    }
}
