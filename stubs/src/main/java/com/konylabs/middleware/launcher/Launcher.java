// Stand-in for the Fabric host's runtime: initializes every @IntegrationCustomServlet of the app, calls
// the one entry named on the command line (a Java service, a pre-processor, a post-processor given the
// backend's result as a JSON file in resultFile=..., or Resource.method or BackendDelegate.method through
// the factory) with name=value parameters, prints the result as JSON and destroys the servlets. The
// bank's backends are played by a DataFolderBackend over the data folder (--data DIR, default examples/backend).
package com.konylabs.middleware.launcher;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.Resource;
import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendenor.infinity.api.commons.invocation.Executor;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;

public class Launcher {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

    public static void main(String[] args) throws Exception {
        int next = 0;
        Path data = Path.of("examples/backend");
        if (args.length > 1 && args[0].equals("--data")) {
            data = Path.of(args[1]);
            next = 2;
        }
        if (args.length <= next) {
            System.err.println("usage: Launcher [--data DIR] ENTRY [name=value ...]");
            System.exit(2);
        }
        String entry = args[next];
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = next + 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        try (DataFolderBackend backend = new DataFolderBackend(data)) {
            System.setProperty(Executor.BASE_URL_SETTING, backend.url());
            List<Class<?>> classes = appClasses();
            List<HttpServlet> servlets = new ArrayList<>();
            try {
                for (Class<?> c : classes) {
                    if (c.isAnnotationPresent(IntegrationCustomServlet.class)) {
                        HttpServlet servlet = (HttpServlet) c.getDeclaredConstructor().newInstance();
                        servlet.init();
                        servlets.add(servlet);
                    }
                }
                Object out = call(entry, params, classes);
                System.out.println(out instanceof Result ? ResultToJSON.convert((Result) out)
                        : out instanceof String ? out : MAPPER.writeValueAsString(out));
            } finally {
                servlets.forEach(HttpServlet::destroy);
            }
        }
    }

    private static Object call(String entry, Map<String, String> params, List<Class<?>> classes) throws Exception {
        String className = entry.contains(".") ? entry.substring(0, entry.indexOf('.')) : entry;
        Class<?> c = classes.stream().filter(k -> k.getSimpleName().equals(className)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entry named " + className));
        DataControllerRequest request = new PlainDataControllerRequest(params);
        DataControllerResponse response = new DataControllerResponse();
        if (JavaService2.class.isAssignableFrom(c)) {
            return ((JavaService2) c.getDeclaredConstructor().newInstance()).invoke(entry, new Object[0], request,
                    response);
        }
        if (DataPreProcessor2.class.isAssignableFrom(c)) {
            Result result = new Result();
            boolean goOn = ((DataPreProcessor2) c.getDeclaredConstructor().newInstance())
                    .execute(new HashMap<>(params), request, response, result);
            System.err.println("pre-processor returned " + goOn);
            return result;
        }
        if ((Resource.class.isAssignableFrom(c) || BackendDelegate.class.isAssignableFrom(c)) && c.isInterface()) {
            @SuppressWarnings("unchecked")
            Object resource = Resource.class.isAssignableFrom(c)
                    ? DBPAPIAbstractFactoryImpl.getResource((Class<? extends Resource>) c)
                    : DBPAPIAbstractFactoryImpl.getBackendDelegate((Class<? extends BackendDelegate>) c);
            String methodName = entry.substring(entry.indexOf('.') + 1);
            Method method = Stream.of(resource.getClass().getMethods()).filter(m -> m.getName().equals(methodName))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No method " + entry));
            List<Object> arguments = new ArrayList<>();
            for (Parameter p : method.getParameters()) {
                arguments.add(p.getType() == String.class ? params.get(p.getName())
                        : p.getType() == DataControllerRequest.class ? request
                                : Map.class.isAssignableFrom(p.getType()) ? request.getHeaderMap()
                                        : Collection.class.isAssignableFrom(p.getType())
                                                ? collection(params.get(p.getName()), p)
                                                : MAPPER.convertValue(params, p.getType()));
            }
            return method.invoke(resource, arguments.toArray());
        }
        Method execute = c.getMethod("execute", Result.class, DataControllerRequest.class,
                DataControllerResponse.class);
        Result backendResult = JSONToResult.convert(Files.readString(Path.of(params.get("resultFile"))));
        return execute.invoke(c.getDeclaredConstructor().newInstance(), backendResult, request, response);
    }

    /** A collection parameter: a JSON array, or values separated by commas. */
    private static Object collection(String value, Parameter p) throws Exception {
        JavaType type = MAPPER.constructType(p.getParameterizedType());
        return value.startsWith("[") ? MAPPER.readValue(value, type)
                : MAPPER.convertValue(List.of(value.split(",")), type);
    }

    private static List<Class<?>> appClasses() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources("");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (!"file".equals(root.getProtocol())) {
                continue;
            }
            Path base = new File(root.toURI()).toPath();
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = base.relativize(file).toString();
                    if (name.endsWith(".class") && !name.contains("$")) {
                        try {
                            classes.add(Class.forName(
                                    name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false,
                                    loader));
                        } catch (LinkageError e) {
                            // a class whose dependencies are not on the classpath is not an entry
                        }
                    }
                }
            }
        }
        return classes;
    }
}
