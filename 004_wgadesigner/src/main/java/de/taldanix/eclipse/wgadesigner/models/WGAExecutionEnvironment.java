/*
 * Pairs a string key with a JDT execution environment for picking a runtime, plus one shared
 * DEFAULT entry for the workspace default JRE. The key is the environment id. A stored id can be
 * turned back into the entry with findById, or into the VM install with findVMInstallById.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wga.model.KeyValueBean;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.environments.IExecutionEnvironment;

public class WGAExecutionEnvironment extends KeyValueBean<String, IExecutionEnvironment> {

	public static final String DEFAULT_INSTANCE_ID = "DEFAULT";

	/**
	 * Its value is null, so toString and the lookups check for the DEFAULT key instead of using
	 * the value.
	 */
	public static final WGAExecutionEnvironment DEFAULT_INSTANCE = new WGAExecutionEnvironment(DEFAULT_INSTANCE_ID);

	private WGAExecutionEnvironment(String id) {
		super(id, null);
	}

	public WGAExecutionEnvironment(IExecutionEnvironment env) {
		super(buildId(env), env);
	}

	public static String buildId(IExecutionEnvironment env) {
		return env.getId();
	}

	@Override
	public String toString() {
		// If the default VM is named "jre", this shows "Default JRE (jre)".
		if (getKey().equals(DEFAULT_INSTANCE_ID)) {
			return "Default JRE (" + JavaRuntime.getDefaultVMInstall().getName() + ")";
		}
		else {
			return this.getValue().getId();
		}
	}

	/**
	 * A null or unknown id gives null, and DEFAULT gives the workspace default VM. Any other id
	 * gives its environment's default VM, which may itself be null.
	 */
	public static IVMInstall findVMInstallById(String id) {

		if (id == null) {
			return null;
		}
		if (id.equals(DEFAULT_INSTANCE_ID)) {
			return JavaRuntime.getDefaultVMInstall();
		}

		IExecutionEnvironment environment = JavaRuntime.getExecutionEnvironmentsManager().getEnvironment(id);
		if (environment != null) {
			return environment.getDefaultVM();
		}

		return null;

	}

	/**
	 * Returns the shared instance for DEFAULT and a new wrapper on every other call, or null for
	 * an unknown id.
	 */
	public static WGAExecutionEnvironment findById(String id) {

		if (id == null) {
			return null;
		}
		if (id.equals(DEFAULT_INSTANCE_ID)) {
			return DEFAULT_INSTANCE;
		}

		IExecutionEnvironment environment = JavaRuntime.getExecutionEnvironmentsManager().getEnvironment(id);
		if (environment != null) {
			return new WGAExecutionEnvironment(environment);
		}

		return null;

	}

}
