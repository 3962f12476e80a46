package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Downloads a file with a client-specific {@link FileReader}: the reader sends the GET request,
 * and on a 2xx status its stream is written to the target file. The body goes to a temporary file
 * beside the target first, so a failed download never leaves a partial target file. Never throws:
 * failures come back as a result that is not OK, with the reason as status message.
 */
public final class FileDownloadExecutor {

	private static final Logger LOG = LogFactory.getLogger(FileDownloadExecutor.class);

	private FileDownloadExecutor() {
	}

	public interface FileReader {
		/** Sends the request; the status and the body are read afterwards. */
		void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable;

		/** The response status, or -1 when there is none. */
		int getStatusCode();

		/** The response body, or null when there is none. */
		InputStream getInputSTream() throws Throwable;
	}

	public static SLHttpResultVoid execute(String fromUrl, String toFileName, ProxyInfo proxyInfo, FileReader reader) {
		SLHttpResultVoid result = new SLHttpResultVoid();
		Path tempFile = null;
		try {
			reader.readFile(fromUrl, proxyInfo);
			result.setStatusCode(reader.getStatusCode());
			// A non-2xx status ends here, before any folder or file is created.
			if (!result.isStatusCodeOk()) {
				result.setStatusMessage(String.format("Download of '%s' failed with status code %s", fromUrl, result.getStatusCode()));
				return result;
			}

			// Made absolute so that a bare file name still has a parent folder for the temporary
			// file.
			File target = new File(toFileName).getAbsoluteFile();
			File folder = target.getParentFile();
			if (folder != null) {
				Files.createDirectories(folder.toPath());
			}
			// The temporary file sits beside the target so the move stays in one folder. Its name
			// starts with the target's name and ends in .part.
			tempFile = Files.createTempFile(folder != null ? folder.toPath() : null, target.getName(), ".part");
			try (InputStream in = reader.getInputSTream()) {
				// A missing body counts as a failure even with a 2xx status.
				if (in == null) {
					throw new IllegalStateException("the response has no body");
				}
				Files.copy(in, tempFile, StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(tempFile, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Cleared so the finally block does not delete the file that was just moved.
			tempFile = null;
			LOG.info("Downloaded '{}' to '{}'", fromUrl, target);
		} catch (Throwable e) {
			String msg = String.format("Failed to download '%s' to '%s'. Error: %s", fromUrl, toFileName, e);
			LOG.error(msg, e);
			result.setStatusMessage(msg);
			// A 2xx status becomes -1 so the result is not OK. A failing status from the reader is
			// kept.
			if (result.isStatusCodeOk()) {
				// the status was fine but the file could not be written
				result.setStatusCode(-1);
			}
		} finally {
			deleteQuietly(tempFile);
		}
		return result;
	}

	/**
	 * A failed delete only logs a warning, so cleanup never changes the result.
	 */
	private static void deleteQuietly(Path file) {
		if (file != null) {
			try {
				Files.deleteIfExists(file);
			} catch (Exception e) {
				LOG.warn("Failed to delete '{}'", file);
			}
		}
	}
}
