/*
 * Builds the 8-byte .shx entry for the 1-based record num: its big-endian word offset in the .shp
 * file and the parent's content length. For num 3 the offset is 2*14+50 = 78 words, which is byte
 * 156.
 */
package eu.peltelor.android.export.shapefile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class IndexRecordHeader {
   final ShapefileWriter parent;
   private ByteBuffer byteBuffer;
   byte[] bytes;
   
   public IndexRecordHeader(ShapefileWriter parent, int num) {
      super();
      this.parent = parent;
      byteBuffer = ByteBuffer.allocate(8); 
      byteBuffer.order(ByteOrder.BIG_ENDIAN);
      // offset of the record in the .shp file, in 16-bit words
      byteBuffer.putInt(((num-1)*14)+50);
      byteBuffer.putInt(parent.contentLength);       
      bytes = byteBuffer.array();
    }  
}
