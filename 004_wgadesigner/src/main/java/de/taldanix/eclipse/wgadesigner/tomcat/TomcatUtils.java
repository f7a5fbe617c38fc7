package de.taldanix.eclipse.wgadesigner.tomcat;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.preferences.PreferenceConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Runs the Tomcat of one WGA runtime at a time, in a Java process of its own:
 * 
 * <pre>
 * &lt;java.home&gt;/bin/java &lt;heap, metaspace, debug and JMX options&gt; --add-opens ...
 *   -Dcatalina.home=&lt;CATALINA_HOME&gt; -Dcatalina.base=&lt;runtime project&gt;/catalina
 *   -Dtomcat.server.port=.. -Dtomcat.http.port=.. -Dtomcat.redirect.port=..
 *   -Dwga.deployment=&lt;deploy folder of the runtime's WGA distribution&gt;
 *   -Dde.taldanix.wga.configpath=&lt;runtime project&gt;
 *   -classpath &lt;CATALINA_HOME&gt;/lib/* org.apache.catalina.startup.Bootstrap start
 * </pre>
 * 
 * CATALINA_HOME is the plug-in's resources/tomcat with the Tomcat jars in lib/; its conf/ is the
 * template of each runtime's catalina/conf. The server.xml there makes the distribution the root web
 * application and takes the ports from the system properties above. Tomcat's output goes to
 * catalina/logs/catalina.out. Tomcat is stopped with the shutdown command on the server port.
 */
public class TomcatUtils {

    /**
     * Address of the Java debugger (JDWP) of Tomcat when Java debugging is on in the preferences.
     */
    public static final String JAVA_DEBUG_ADDRESS = "localhost:8000";

    /**
     * System property telling the WGA server whether TMLScript debugging is on.
     */
    public static final String SYSPROP_TMLSCRIPT_DEBUG = "de.taldanix.wga.tmlscript.debug";

    /**
     * System property telling the WGA server the folder of its configuration: the runtime project,
     * with wgaconfig.xml, designs/ and plugins/.
     */
    public static final String SYSPROP_WGA_CONFIGPATH = "de.taldanix.wga.configpath";

    private static final String SHUTDOWN_COMMAND = "SHUTDOWN";

    private static final int STOP_TIMEOUT_SECONDS = 30;

    private static TomcatUtils _instance = new TomcatUtils();

    private File _catalinaHome;

    private File _confTemplateDir;

    private volatile Process _process;

    private volatile WGARuntime _currentRuntime;

    private int _serverPort;

    private int _httpPort;

    private volatile int _state = TomcatServerStateListener.STATE_STOPPED;

    private List<TomcatServerStateListener> _listeners = new CopyOnWriteArrayList<TomcatServerStateListener>();

    private TomcatUtils() {
        // Tomcat ends with the workbench, as a server in the workbench's own process would
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                Process process = _process;
                if (process != null) {
                    process.destroy();
                }
            }
        });
    }

    public static TomcatUtils getInstance() {
        return _instance;
    }

    /**
     * @param catalinaHome the Tomcat installation, with the Tomcat jars in lib/
     * @param confTemplateDir the configuration each runtime's Tomcat gets a copy of
     */
    public void init(File catalinaHome, File confTemplateDir) {
        _catalinaHome = catalinaHome;
        _confTemplateDir = confTemplateDir;
    }

    /**
     * Fills the conf folder of a runtime's Tomcat with the files of the template, putting in the
     * parameter values for "${name}". Other "${...}" are left for Tomcat, which takes them from the
     * system properties it is started with.
     */
    public void initConfDir(File confDir, Map<?, ?> params) throws IOException {
        confDir.mkdirs();
        for (File template : _confTemplateDir.listFiles()) {
            if (template.isFile()) {
                String content = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
                for (Map.Entry<?, ?> param : params.entrySet()) {
                    content = content.replace("${" + param.getKey() + "}", String.valueOf(param.getValue()));
                }
                Files.write(new File(confDir, template.getName()).toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Starts the runtime's Tomcat and returns when it accepts requests. If the monitor is canceled
     * meanwhile, Tomcat is stopped again.
     * 
     * @throws IllegalStateException if a runtime is running already
     * @throws IOException if the runtime has no WGA distribution, Tomcat cannot be started or ends
     *             while starting
     */
    public void start(WGARuntime runtime, IProgressMonitor monitor) throws IOException {

        if (isRunning()) {
            throw new IllegalStateException("The WGA runtime '" + _currentRuntime.getName() + "' is already running.");
        }

        String distribution = runtime.getConfiguration().getWgaDistribution();
        WGADeployment deployment = null;
        if (distribution != null) {
            deployment = WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployment(distribution);
        }
        if (deployment == null) {
            throw new FileNotFoundException("The WGA distribution '" + distribution + "' of runtime '" + runtime.getName() + "' does not exist.");
        }

        monitor.beginTask("Starting WGA runtime '" + runtime.getName() + "'.", IProgressMonitor.UNKNOWN);
        try {
            IPreferenceStore prefs = WGADesignerPlugin.getDefault().getPreferenceStore();
            File catalinaBase = runtime.getCatalinaConf().getParent().getLocation().toFile();
            new File(catalinaBase, "logs").mkdirs();
            new File(catalinaBase, "temp").mkdirs();
            new File(catalinaBase, "webapps").mkdirs();

            int serverPort = prefs.getInt(PreferenceConstants.TOMCAT_SERVER_PORT);
            int httpPort = prefs.getInt(PreferenceConstants.TOMCAT_HTTP_PORT);

            List<String> command = new ArrayList<String>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath());
            command.add("-Xms" + prefs.getInt(PreferenceConstants.JAVA_MIN_HEAP_SIZE) + "m");
            command.add("-Xmx" + prefs.getInt(PreferenceConstants.JAVA_MAX_HEAP_SIZE) + "m");
            // Java 8 replaced the permanent generation by the metaspace, so the permgen sizes
            // limit that.
            command.add("-XX:MetaspaceSize=" + prefs.getInt(PreferenceConstants.JAVA_MIN_PERMGEN_SIZE) + "m");
            command.add("-XX:MaxMetaspaceSize=" + prefs.getInt(PreferenceConstants.JAVA_MAX_PERMGEN_SIZE) + "m");
            if (prefs.getBoolean(PreferenceConstants.JAVA_DEBUG)) {
                command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=" + JAVA_DEBUG_ADDRESS);
            }
            command.add("-D" + SYSPROP_TMLSCRIPT_DEBUG + "=" + prefs.getBoolean(PreferenceConstants.TMLSCRIPT_DEBUG));
            command.add("-Dcom.sun.management.jmxremote.port=" + prefs.getInt(PreferenceConstants.JMX_PORT));
            command.add("-Dcom.sun.management.jmxremote.host=127.0.0.1");
            command.add("-Dcom.sun.management.jmxremote.authenticate=false");
            command.add("-Dcom.sun.management.jmxremote.ssl=false");
            // As Tomcat's own start scripts do on Java 9 and later
            command.add("--add-opens=java.base/java.lang=ALL-UNNAMED");
            command.add("--add-opens=java.base/java.io=ALL-UNNAMED");
            command.add("--add-opens=java.base/java.util=ALL-UNNAMED");
            command.add("--add-opens=java.base/java.util.concurrent=ALL-UNNAMED");
            command.add("--add-opens=java.rmi/sun.rmi.transport=ALL-UNNAMED");
            command.add("-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager");
            command.add("-Djava.util.logging.config.file=" + new File(catalinaBase, "conf/logging.properties").getAbsolutePath());
            command.add("-Dcatalina.home=" + _catalinaHome.getAbsolutePath());
            command.add("-Dcatalina.base=" + catalinaBase.getAbsolutePath());
            command.add("-Djava.io.tmpdir=" + new File(catalinaBase, "temp").getAbsolutePath());
            command.add("-Dtomcat.server.port=" + serverPort);
            command.add("-Dtomcat.http.port=" + httpPort);
            command.add("-Dtomcat.redirect.port=" + prefs.getInt(PreferenceConstants.TOMCAT_REDIRECT_PORT));
            command.add("-Dwga.deployment=" + deployment.getDeployDir().getAbsolutePath());
            command.add("-D" + SYSPROP_WGA_CONFIGPATH + "=" + runtime.getProject().getLocation().toFile().getAbsolutePath());
            command.add("-classpath");
            command.add(new File(_catalinaHome, "lib").getAbsolutePath() + File.separator + "*");
            command.add("org.apache.catalina.startup.Bootstrap");
            command.add("start");

            File log = new File(catalinaBase, "logs/catalina.out");
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(catalinaBase);
            builder.redirectErrorStream(true);
            builder.redirectOutput(Redirect.appendTo(log));
            final Process process = builder.start();

            _serverPort = serverPort;
            _httpPort = httpPort;
            _currentRuntime = runtime;
            _process = process;
            process.onExit().thenRun(new Runnable() {
                public void run() {
                    exited(process);
                }
            });
            fireStateChanged(TomcatServerStateListener.STATE_STARTING);

            while (!acceptRequests()) {
                if (!process.isAlive()) {
                    throw new IOException("Tomcat of WGA runtime '" + runtime.getName() + "' ended while starting. See '" + log + "'.");
                }
                if (monitor.isCanceled()) {
                    stop(new NullProgressMonitor());
                    return;
                }
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    throw new InterruptedIOException("Start of WGA runtime '" + runtime.getName() + "' interrupted.");
                }
            }
            fireStateChanged(TomcatServerStateListener.STATE_STARTED);
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Stops the running Tomcat and returns when its process has ended, so its ports are closed.
     * Does nothing if no runtime is running.
     */
    public void stop(IProgressMonitor monitor) throws IOException {

        Process process = _process;
        WGARuntime runtime = _currentRuntime;
        if (process == null || !process.isAlive()) {
            return;
        }

        monitor.beginTask("Stopping WGA runtime '" + runtime.getName() + "'.", IProgressMonitor.UNKNOWN);
        try {
            fireStateChanged(TomcatServerStateListener.STATE_STOPPING);
            try (Socket socket = new Socket("127.0.0.1", _serverPort)) {
                OutputStream out = socket.getOutputStream();
                out.write(SHUTDOWN_COMMAND.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            catch (IOException e) {
                // Tomcat opens the shutdown port only once it has started. Before that it is
                // ended like on a shutdown of the machine, which stops it as well.
                process.destroy();
            }

            if (!process.waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                process.waitFor();
            }
            exited(process);
        }
        catch (InterruptedException e) {
            throw new InterruptedIOException("Stop of WGA runtime '" + runtime.getName() + "' interrupted.");
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Whether a Tomcat process runs, also while it is starting or stopping.
     */
    public boolean isRunning() {
        Process process = _process;
        return process != null && process.isAlive();
    }

    /**
     * Whether Tomcat runs, and runs the given runtime.
     */
    public boolean isRunning(WGARuntime runtime) {
        WGARuntime current = _currentRuntime;
        return runtime != null && current != null && isRunning() && current.getProject().equals(runtime.getProject());
    }

    /**
     * Whether the running Tomcat answers on its HTTP port.
     */
    public boolean acceptRequests() {
        if (!isRunning()) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", _httpPort), 1000);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * The runtime Tomcat runs, null if none runs.
     */
    public WGARuntime getCurrentRuntime() {
        return _currentRuntime;
    }

    /**
     * Registers the listener and tells it the current state at once.
     */
    public void addListener(TomcatServerStateListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
        listener.stateChanged(_state);
    }

    public void removeListener(TomcatServerStateListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Called when the Tomcat process ended, whether stopped or not. Only the first call for the
     * current process counts, so a process that ended before a restart does not touch the new one.
     */
    private synchronized void exited(Process process) {
        if (_process == process) {
            _process = null;
            _currentRuntime = null;
            fireStateChanged(TomcatServerStateListener.STATE_STOPPED);
        }
    }

    private void fireStateChanged(int state) {
        _state = state;
        for (TomcatServerStateListener listener : _listeners) {
            listener.stateChanged(state);
        }
    }

}
