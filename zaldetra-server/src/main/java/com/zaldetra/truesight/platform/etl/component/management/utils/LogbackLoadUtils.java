/*
 * Applies every .xml file in the logback folder under the server conf folder to the running
 * logback context. All files go through one JoranConfigurator on the same context, one after
 * another, with no reset between them. A missing folder leaves logging as it is. A file that fails
 * to parse is logged, and the remaining files are still applied.
 */
package com.zaldetra.truesight.platform.etl.component.management.utils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.LoggerFactory;

/**
 * Util methods to load logback files
 */
@SuppressWarnings("nls")
public final class LogbackLoadUtils {

  private static final @NonNull String LOGBACK_FOLDER = "logback";
  private static final Log LOGGER = LogManager.getInstance().getLogger(LogbackLoadUtils.class);

  /**
   * load all the *.xml files in logback folder
   */
  public static void loadLogbcakFiles() {
    String logbackFolder = AppProperties.getServerConfFolder(AppProperties.getInstance().getServerHome())
        + File.separator + LOGBACK_FOLDER;
    File file = new File(logbackFolder);
    if (file.exists()) {
      // This cast assumes logback is the SLF4J binding; any other ILoggerFactory throws
      // ClassCastException here.
      LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
      JoranConfigurator config = new JoranConfigurator();
      config.setContext(ctx);
      @SuppressWarnings("unchecked")
      Iterator<File> iterateFiles = FileUtils.iterateFiles(file, new String[] { "xml" }, false);
      while (iterateFiles.hasNext()) {
        String xmlFileName = iterateFiles.next().getName();
        LOGGER.info("Loading logback file " + xmlFileName);
        try {
          config.doConfigure(logbackFolder + File.separator + xmlFileName);
        } catch (JoranException je) {
          // The exception is logged with an empty message, and the loop goes on to the next file.
          LOGGER.error("", je);
        }
      }
    }
  }

}
