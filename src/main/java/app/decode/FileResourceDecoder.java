package app.decode;

import app.load.DecodeOptions;
import app.load.Decoder;

import app.resource.DecodedResource;

import java.io.File;

/**
 * Passes the file through unchanged. Width, height and options are ignored, and every file is
 * accepted.
 */
public class FileResourceDecoder implements Decoder<File, File> {

  @Override
  public DecodedResource<File> decode(File source, int width, int height, DecodeOptions options) {
    return new DecodedFile(source);
  }

  @Override
  public boolean handles(File source, DecodeOptions options) {
    return true;
  }
}
