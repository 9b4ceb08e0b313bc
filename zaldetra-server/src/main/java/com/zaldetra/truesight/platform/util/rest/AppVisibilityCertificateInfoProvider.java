package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Client certificates for the App Visibility portals, read on every call from the
 * {@link TenantCertificatesConfig} file {@value #CONFIG_FILE_NAME} of the secure folder. A
 * component takes its tenant's entry, else the default one; without the file there is none, and
 * the REST client connects without a client certificate. Relative store paths are resolved
 * against the secure folder.
 */
public class AppVisibilityCertificateInfoProvider implements ICertificateInfoProvider {

	public static final String CONFIG_FILE_NAME = "appvisibility-certificates.xml";

	private static final Log LOGGER = LogManager.getInstance().getLogger(AppVisibilityCertificateInfoProvider.class);

	@Override
	public @Nullable CertificateInfo getCertificateInfo(IComponentType component) {
		TenantCertificatesConfig config = readConfig();
		if (config == null) {
			return null;
		}
		if (config.getTenants() != null) {
			for (TenantCertificateItem item : config.getTenants()) {
				if (item.getTenant() != null && item.getTenant().equalsIgnoreCase(component.getServerTenant())) {
					return toCertificateInfo(item.getKeystore(), item.getKeystorePassword(), item.getTruststore());
				}
			}
		}
		return defaultCertificate(config);
	}

	/**
	 * The default certificate; every component of this provider's type shares it.
	 */
	@Override
	public @Nullable CertificateInfo getCertificateInfo(String componentType) {
		TenantCertificatesConfig config = readConfig();
		return config == null ? null : defaultCertificate(config);
	}

	private static @Nullable CertificateInfo defaultCertificate(TenantCertificatesConfig config) {
		DefaultCertificateItem item = config.getDefaultCertificateItem();
		return item == null ? null
				: toCertificateInfo(item.getKeystore(), item.getKeystorePassword(), item.getTruststore());
	}

	private static @Nullable TenantCertificatesConfig readConfig() {
		File file = secureFolder().resolve(CONFIG_FILE_NAME).toFile();
		if (!file.isFile()) {
			return null;
		}
		try {
			return JAXB.unmarshal(file, TenantCertificatesConfig.class);
		} catch (DataBindingException e) {
			LOGGER.error("Cannot read " + file, e);
			return null;
		}
	}

	private static CertificateInfo toCertificateInfo(@Nullable String keystore, @Nullable String password,
			@Nullable String truststore) {
		String type = KeyStore.getDefaultType();
		return new CertificateInfo(inSecureFolder(keystore), password, type, inSecureFolder(truststore), type);
	}

	private static @Nullable String inSecureFolder(@Nullable String path) {
		return path == null ? null : secureFolder().resolve(path).toString();
	}

	private static Path secureFolder() {
		return Paths.get(AppProperties.getSecureDirectoryPath(AppProperties.getInstance().getServerHome()));
	}
}
