// Stand-in for Elasticsearch 1.7.6's own JvmInfo, placed before the Elasticsearch jar (lib/boot).
// The original asks the runtime bean for the boot class path in its static initialiser, which
// Java 9+ refuses, so neither the index server nor the transport client could start on Java 17.
// This one gathers the same facts about the running JVM (the boot class path written as empty)
// and keeps the members other Elasticsearch classes call and the original's wire format.
package org.elasticsearch.monitor.jvm;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;
import org.elasticsearch.common.io.stream.Streamable;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentBuilderString;

public class JvmInfo implements Streamable, ToXContent {

	private static final JvmInfo INSTANCE = local();

	long pid = -1;
	String version = "";
	String vmName = "";
	String vmVersion = "";
	String vmVendor = "";
	long startTime = -1;
	Mem mem = new Mem();
	String[] inputArguments = new String[0];
	String bootClassPath = "";
	String classPath = "";
	Map<String, String> systemProperties = new HashMap<>();
	String[] gcCollectors = new String[0];
	String[] memoryPools = new String[0];

	private JvmInfo() {
	}

	public static JvmInfo jvmInfo() {
		return INSTANCE;
	}

	/**
	 * Any exception in this method fails the class's static initialiser. That includes a VM
	 * without the HotSpot diagnostic bean or without the MaxDirectMemorySize option, since the
	 * lookup just below throws in those cases. Elasticsearch's own class instead ignores a failed
	 * direct memory lookup and leaves the size at 0.
	 */
	private static JvmInfo local() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		JvmInfo info = new JvmInfo();
		info.pid = ProcessHandle.current().pid();
		info.version = System.getProperty("java.version");
		info.vmName = runtime.getVmName();
		info.vmVersion = runtime.getVmVersion();
		info.vmVendor = runtime.getVmVendor();
		info.startTime = runtime.getStartTime();
		// Undefined sizes (-1) become 0: the wire writes them as unsigned numbers.
		info.mem.heapInit = Math.max(0, memory.getHeapMemoryUsage().getInit());
		info.mem.heapMax = Math.max(0, memory.getHeapMemoryUsage().getMax());
		info.mem.nonHeapInit = Math.max(0, memory.getNonHeapMemoryUsage().getInit());
		info.mem.nonHeapMax = Math.max(0, memory.getNonHeapMemoryUsage().getMax());
		// -XX:MaxDirectMemorySize, whose default 0 means as much as the heap may grow to.
		long direct = Long.parseLong(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
				.getVMOption("MaxDirectMemorySize").getValue());
		info.mem.directMemoryMax = direct > 0 ? direct : Runtime.getRuntime().maxMemory();
		info.inputArguments = runtime.getInputArguments().toArray(new String[0]);
		info.classPath = runtime.getClassPath();
		info.systemProperties = runtime.getSystemProperties();
		info.gcCollectors = ManagementFactory.getGarbageCollectorMXBeans().stream()
				.map(GarbageCollectorMXBean::getName).toArray(String[]::new);
		info.memoryPools = ManagementFactory.getMemoryPoolMXBeans().stream()
				.map(MemoryPoolMXBean::getName).toArray(String[]::new);
		return info;
	}

	public long pid() {
		return pid;
	}

	public String version() {
		return version;
	}

	/**
	 * The leading digits of the version without its dots, e.g. 170 for "1.7.0_80", 17015 for
	 * "17.0.15"; -1 when it does not start with a digit.
	 */
	public int versionAsInteger() {
		String digits = leadingNumber().replace(".", "");
		// Eleven or more digits, as in "1.8.0.12345678", overflow int and throw
		// NumberFormatException here, where Elasticsearch's method catches any exception and
		// answers -1.
		return digits.isEmpty() ? -1 : Integer.parseInt(digits);
	}

	/**
	 * The update after the leading number, "_80" or "-u80" giving 80; -1 when there is none.
	 */
	public int versionUpdatePack() {
		String rest = version.substring(leadingNumber().length());
		String update = rest.startsWith("_") ? rest.substring(1) : rest.startsWith("-u") ? rest.substring(2) : "";
		update = update.replaceAll("\\D.*", "");
		// An update number too large for an int throws NumberFormatException here, where
		// Elasticsearch's method answers -1.
		return update.isEmpty() ? -1 : Integer.parseInt(update);
	}

	private String leadingNumber() {
		return version.replaceAll("^(\\d[\\d.]*)?.*$", "$1");
	}

	public String vmName() {
		return vmName;
	}

	public String vmVersion() {
		return vmVersion;
	}

	public String vmVendor() {
		return vmVendor;
	}

	public Mem mem() {
		return mem;
	}

	public Mem getMem() {
		return mem;
	}

	@Override
	public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
		builder.startObject("jvm").field("pid", pid).field("version", version).field("vm_name", vmName)
				.field("vm_version", vmVersion).field("vm_vendor", vmVendor)
				.dateValueField(name("start_time_in_millis"), name("start_time"), startTime);
		builder.startObject("mem");
		builder.byteSizeField(name("heap_init_in_bytes"), name("heap_init"), mem.heapInit);
		builder.byteSizeField(name("heap_max_in_bytes"), name("heap_max"), mem.heapMax);
		builder.byteSizeField(name("non_heap_init_in_bytes"), name("non_heap_init"), mem.nonHeapInit);
		builder.byteSizeField(name("non_heap_max_in_bytes"), name("non_heap_max"), mem.nonHeapMax);
		builder.byteSizeField(name("direct_max_in_bytes"), name("direct_max"), mem.directMemoryMax);
		builder.endObject();
		return builder.field("gc_collectors", gcCollectors).field("memory_pools", memoryPools).endObject();
	}

	private static XContentBuilderString name(String value) {
		return new XContentBuilderString(value);
	}

	public static JvmInfo readJvmInfo(StreamInput in) throws IOException {
		JvmInfo info = new JvmInfo();
		info.readFrom(in);
		return info;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		pid = in.readLong();
		version = in.readString();
		vmName = in.readString();
		vmVersion = in.readString();
		vmVendor = in.readString();
		startTime = in.readLong();
		inputArguments = new String[in.readInt()];
		for (int i = 0; i < inputArguments.length; i++) {
			inputArguments[i] = in.readString();
		}
		bootClassPath = in.readString();
		classPath = in.readString();
		systemProperties = new HashMap<>();
		for (int i = in.readInt(); i > 0; i--) {
			systemProperties.put(in.readString(), in.readString());
		}
		mem = new Mem();
		mem.heapInit = in.readVLong();
		mem.heapMax = in.readVLong();
		mem.nonHeapInit = in.readVLong();
		mem.nonHeapMax = in.readVLong();
		mem.directMemoryMax = in.readVLong();
		gcCollectors = in.readStringArray();
		memoryPools = in.readStringArray();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeLong(pid);
		out.writeString(version);
		out.writeString(vmName);
		out.writeString(vmVersion);
		out.writeString(vmVendor);
		out.writeLong(startTime);
		out.writeInt(inputArguments.length);
		for (String argument : inputArguments) {
			out.writeString(argument);
		}
		out.writeString(bootClassPath);
		out.writeString(classPath);
		out.writeInt(systemProperties.size());
		for (Map.Entry<String, String> property : systemProperties.entrySet()) {
			out.writeString(property.getKey());
			out.writeString(property.getValue());
		}
		out.writeVLong(mem.heapInit);
		out.writeVLong(mem.heapMax);
		out.writeVLong(mem.nonHeapInit);
		out.writeVLong(mem.nonHeapMax);
		out.writeVLong(mem.directMemoryMax);
		out.writeStringArray(gcCollectors);
		out.writeStringArray(memoryPools);
	}

	/**
	 * Heap, non-heap and direct memory sizes in bytes.
	 */
	public static class Mem {

		long heapInit;
		long heapMax;
		long nonHeapInit;
		long nonHeapMax;
		long directMemoryMax;

		public ByteSizeValue heapMax() {
			return new ByteSizeValue(heapMax);
		}

		public ByteSizeValue getHeapMax() {
			return heapMax();
		}

		public ByteSizeValue getHeapInit() {
			return new ByteSizeValue(heapInit);
		}

		public ByteSizeValue directMemoryMax() {
			return new ByteSizeValue(directMemoryMax);
		}
	}
}
