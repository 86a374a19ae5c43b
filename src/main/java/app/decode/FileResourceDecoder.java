/*
 * Glide decoder that hands a File straight back as a FileResource without reading it.
 */
package app.decode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileResourceDecoder implements ResourceDecoder<File, File> {

  @Override
  public Resource<File> decode(File source, int width, int height, Options options) {
    return new FileResource(source);
  }

  @Override
  public boolean handles(File source, Options options) {
    // Accepts every file, so this decoder is always offered the source.
    return true;
  }
}
