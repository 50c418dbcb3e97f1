/*
 * Holds one virtual-file record and converts it to and from fixed-width byte layouts whose field
 * widths depend on an edition number. parseEntry and parseNotice reset every field, then read an
 * entry or a notice starting at a given offset. writeEntry and writeNotice emit the matching
 * layouts behind an E or N marker. Edition 3 adds two length-prefixed blocks holding primaryData
 * and secondaryData. When writing, secondaryData can be produced by running toHeaderBytes through
 * a MessageEncoder, and the write methods update both arrays to match what was written.
 */
package MiraRio;

class VirtualFileRecord
{
    private String fileName;
    private String fileDate;
    private String fileTime;
    private String userData;
    private String destination;
    private String originator;
    private byte[] primaryData;
    private byte[] secondaryData;
    private String creator;
    private String reasonText;
    private int reasonCode;
    private boolean enabled;

    public VirtualFileRecord()
    {
        reset();
    }

    /**
     * Strings start empty and arrays zero-length rather than null, so the getters and length
     * checks never see null. A reasonCode of 0 is the unset value that initReasonCode looks for.
     */
    private void reset()
    {
        fileName = "";
        fileDate = "";
        fileTime = "";
        userData = "";
        destination = "";
        originator = "";
        primaryData = new byte[0];
        secondaryData = new byte[0];
        creator = "";
        reasonText = "";
        reasonCode = 0;
        enabled = true;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String formatDateTime(String format)
    {
        return VirtualFile.formatDateTime(fileDate, fileTime, format);
    }

    public String getDestination()
    {
        return destination;
    }

    public String getOriginator()
    {
        return originator;
    }

    /**
     * Returns the held array itself, so changes made through it change this record.
     */
    public byte[] getPrimaryData()
    {
        return primaryData;
    }

    public String getPrimaryDataText()
    {
        // An empty array returns an empty string without calling toText.
        if (primaryData.length == 0)
            return "";
        return ConfigUtil.toText(primaryData);
    }


    public byte[] getSecondaryData()
    {
        return secondaryData;
    }

    public String getSecondaryDataText()
    {
        if (secondaryData.length == 0)
            return "";
        return ConfigUtil.toText(secondaryData);
    }


    public String getCreator()
    {
        return creator;
    }

    public String getReasonText()
    {
        return reasonText;
    }

    public int getReasonCode()
    {
        return reasonCode;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void initReasonText(String text)
    {
        // Only fills an empty or null text: after initReasonText("a"), a later initReasonText("b")
        // leaves "a". setReasonText always overwrites.
        if (reasonText != null && reasonText.length() != 0)
            return;
        reasonText = text;
    }

    public void setReasonText(String text)
    {
        reasonText = text;
    }

    public void initReasonCode(int code)
    {
        // A nonzero code is kept; only the unset value 0 is replaced.
        if (reasonCode != 0)
            return;
        reasonCode = code;
    }

    public void setReasonCode(int code)
    {
        reasonCode = code;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public byte[] toHeaderBytes(int version)
    {
        RecordBuffer buf = new RecordBuffer(false);

        // The declared widths sum to 94 bytes for version 2 or later (26+8+10+25+25) and 88 before
        // that. The creator adds 25 when written, and the raw primary data follows.
        buf.writeField(fileName, 26, "Virtual File Name");

        if (version >= 2)
        {
            buf.writeField(fileDate, 8, "Virtual File Date");
            buf.writeField(fileTime, 10, "Virtual File Time");
        }
        else
        {
            buf.writeField(fileDate, 6, "Virtual File Date");
            buf.writeField(fileTime, 6, "Virtual File Time");
        }

        buf.writeField(destination, 25, "Destination");
        buf.writeField(originator, 25, "Originator");
        // The creator is included only for a nonzero reason code on an enabled record.
        if (reasonCode != 0 && enabled)
            buf.writeField(creator, 25, "Creator");
        buf.write(primaryData);
        return buf.toByteArray();
    }


    public void parseEntry(byte[] buffer, int offset, int edition)
    {
        // Resetting first means anything this layout does not carry, such as the creator and the
        // reason, reads as empty, and so do the payloads when absent.
        reset();

        // 跳过 1 字节的文件状态类型
        fileName    = ConfigUtil.readString(buffer, offset + 1, 26).trim();

        //新版本 reserved 3; file date 8; file time 10; 总计21
        if (edition < 2)
        {
            // The edition 1 layout keeps 9 reserved bytes after the name, so the date and time sit
            // at 36 and 42. Both layouts end at 48, where user data starts.
            fileDate = ConfigUtil.readString(buffer, offset + 36, 6);
            fileTime = ConfigUtil.readString(buffer, offset + 42, 6);
        }
        else
        {
            //skip reserved 3
            fileDate = ConfigUtil.readString(buffer, offset + 30, 8);
            fileTime = ConfigUtil.readString(buffer, offset + 38, 10);
        }

        userData    = ConfigUtil.readString(buffer, offset + 48, 8).trim();
        destination = ConfigUtil.readString(buffer, offset + 56, 25).trim();
        originator  = ConfigUtil.readString(buffer, offset + 81, 25).trim();

        // Payload blocks are read only for edition 3, and only when the length at 106 fits in the
        // buffer and is nonzero; otherwise both arrays stay empty. Example: a length of 5 puts
        // primary data at 108..112, the second length at 113..114 and secondary data from 115.
        if (edition == 3 && hasRange(buffer, offset + 106, 2) && RecordBuffer.readLength(buffer[offset + 106], buffer[offset + 107]) != 0)
        {
            int length = RecordBuffer.readLength(buffer[offset + 106], buffer[offset + 107]);
            // checkRange throws IllegalArgumentException when a declared length runs past the
            // buffer.
            checkRange(buffer, offset + 108, length);
            primaryData = ConfigUtil.copyRange(buffer, offset + 108, length);

            offset += 108 + length;
            checkRange(buffer, offset, 2);
            length = RecordBuffer.readLength(buffer[offset], buffer[offset + 1]);
            checkRange(buffer, offset + 2, length);
            secondaryData = ConfigUtil.copyRange(buffer, offset + 2, length);
        }
    }

    private static boolean hasRange(byte[] buffer, int offset, int length)
    {
        // Comparing offset with buffer.length - length avoids computing offset + length, so that
        // sum cannot overflow. Example: in a 110-byte buffer, offset 108 fits a length of 2 but
        // not 3.
        return buffer != null && offset >= 0 && length >= 0 && offset <= buffer.length - length;
    }

    private static void checkRange(byte[] buffer, int offset, int length)
    {
        if (!hasRange(buffer, offset, length))
            throw new IllegalArgumentException("Invalid field length: " + length);
    }

    public void parseNotice(byte[] buffer, int offset, int edition)
    {
        reset();

        // 跳过 1 字节的文件状态类型
        fileName    = ConfigUtil.readString(buffer, offset + 1, 26).trim();
        if (edition < 2)
        {
            //skip reserved 9; file date 6; file time 6: the fields below start 3 bytes earlier
            fileDate = ConfigUtil.readString(buffer, offset + 36, 6);
            fileTime = ConfigUtil.readString(buffer, offset + 42, 6);
            // Shifting offset lets the edition 2 offsets below serve both layouts, so the
            // destination is read at 48 instead of 51.
            offset -= 3;
        }
        else
        {
            //skip reserved 6; file date 8; file time 10
            fileDate = ConfigUtil.readString(buffer, offset + 33, 8);
            fileTime = ConfigUtil.readString(buffer, offset + 41, 10);
        }
        destination = ConfigUtil.readString(buffer, offset + 51, 25).trim();
        originator  = ConfigUtil.readString(buffer, offset + 76, 25).trim();
        creator = ConfigUtil.readString(buffer, offset + 101, 25).trim();
        // The reason code and text length are stored as decimal text, and Integer.parseInt throws
        // NumberFormatException on anything else. The reason text starts at 131 and runs for that
        // many bytes.
        reasonCode = Integer.parseInt(ConfigUtil.readString(buffer, offset + 126, 2));
        int length = Integer.parseInt(ConfigUtil.readString(buffer, offset + 128, 3));
        checkRange(buffer, offset + 131, length);
        reasonText = ConfigUtil.readString(buffer, offset + 131, length);

        // As in parseEntry, payload blocks follow the reason text only for edition 3 with a
        // nonzero first length.
        if (edition == 3 && hasRange(buffer, offset + 131 + length, 2) && RecordBuffer.readLength(buffer[offset + 131 + length], buffer[offset + 131 + length + 1]) != 0)
        {
            offset += 131 + length;
            length = RecordBuffer.readLength(buffer[offset], buffer[offset + 1]);
            checkRange(buffer, offset + 2, length);
            primaryData = ConfigUtil.copyRange(buffer, offset + 2, length);

            offset += length + 2;
            checkRange(buffer, offset, 2);
            length = RecordBuffer.readLength(buffer[offset], buffer[offset + 1]);
            checkRange(buffer, offset + 2, length);
            secondaryData = ConfigUtil.copyRange(buffer, offset + 2, length);
        }
    }

    public void loadFrom(VirtualFile sourceFile)
    {
        // Copies only the name, date, time, user data, routing fields and primary data. The
        // creator, reason fields, enabled flag and secondaryData keep their current values.
        fileName = sourceFile.getName();
        fileDate = sourceFile.getDate();
        fileTime = sourceFile.getTime();
        userData = sourceFile.getUserData();
        destination = sourceFile.getDestination();
        originator = sourceFile.getOriginator();
        primaryData = sourceFile.getPrimaryData();
    }

    public void writeEntry(RecordBuffer buf, int edition, PayloadProcessor processor, Object parent, boolean skipPayload)
    {
        // The E marker occupies the position that parseEntry skips before reading the name.
        buf.writeText("E");

        buf.writeField(fileName, 26, "Virtual File Name");

        if (edition >= 2)
        {
            // Reserved widths of 3 or 9 keep the date, time and user data at the offsets
            // parseEntry expects.
            buf.writeField("", 3, "Reserved");
            buf.writeField(fileDate, 8, "Virtual File Date");
            buf.writeField(fileTime, 10, "Virtual File Time");
        }
        else
        {
            buf.writeField("", 9, "Reserved");
            buf.writeField(fileDate, 6, "Virtual File Date");
            buf.writeField(fileTime, 6, "Virtual File Time");
        }

        buf.writeField(userData, 8, "User Data");
        buf.writeField(destination, 25, "Destination");
        buf.writeField(originator, 25, "Originator");

        // Edition 3 has three payload modes. skipPayload writes the current arrays as they are. A
        // processor derives new secondary data. With neither, four zero bytes write two empty
        // lengths, which parseEntry reads back as no payload. Other editions write no payload and
        // clear both arrays.
        if (edition == 3)
        {
            if (skipPayload)
            {
                byte[] primary = primaryData;
                byte[] secondary = secondaryData;

                // Each length is written high byte first in two bytes, covering 0 to 65535; for
                // example, 300 is written as 0x01, 0x2C.
                buf.writeByte((primary.length >> 8) & 0xFF);
                buf.writeByte(primary.length & 0xFF);
                buf.write(primary);

                buf.writeByte((secondary.length >> 8) & 0xFF);
                buf.writeByte(secondary.length & 0xFF);
                buf.write(secondary);
            }
            else if (processor != null)
            {
                byte[] primary = primaryData;
                byte[] secondary = null;

                // The encoder input is toHeaderBytes for this edition, which ends with the primary
                // data, so the secondary data is derived from the header fields plus the primary
                // data. Headers and compression are turned off.
                MessageEncoder message = new MessageEncoder(null, parent);
                message.setOverwrite(false);
                message.config("IncludeHeaders=false");
                message.config("IncludeInternalHeaders=false");
                message.setProcessor(processor);
                message.setInput(toHeaderBytes(edition));
                message.setCompress(false);
                message.encode();
                secondary = message.getOutput();

                buf.writeByte((primary.length >> 8) & 0xFF);
                buf.writeByte(primary.length & 0xFF);
                buf.write(primary);

                buf.writeByte((secondary.length >> 8) & 0xFF);
                buf.writeByte(secondary.length & 0xFF);
                buf.write(secondary);

                // Stored so the record matches what was written.
                secondaryData = secondary;
            }
            else
            {
                buf.write(new byte[4]);
                primaryData = new byte[0];
                secondaryData = new byte[0];
            }
        }
        else
        {
            primaryData = new byte[0];
            secondaryData = new byte[0];
        }
    }

    public void writeNotice(RecordBuffer buf, int edition, PayloadProcessor processor, Object parent, boolean skipPayload)
    {
        // A missing creator defaults to the originator and a null reason text to empty. Both
        // changes stay on the record after the write.
        if (creator.length() == 0)
            creator = originator;

        if (reasonText == null)
            reasonText = "";
        // The byte length, not the character count, goes into the 3-wide length field that
        // parseNotice reads.
        byte[] textbuf = ConfigUtil.toBytes(reasonText);

        buf.writeText("N");

        buf.writeField(fileName, 26, "Virtual File Name");

        if (edition >= 2)
        {
            // These 6 reserved bytes, against 3 in the entry layout, move the destination to 51,
            // where parseNotice reads it for edition 2 or later.
            buf.writeField("", 6, "Reserved");
            buf.writeField(fileDate, 8, "Virtual File Date");
            buf.writeField(fileTime, 10, "Virtual File Time");
        }
        else
        {
            buf.writeField("", 9, "Reserved");
            buf.writeField(fileDate, 6, "Virtual File Date");
            buf.writeField(fileTime, 6, "Virtual File Time");
        }

        buf.writeField(destination, 25, "Destination");
        buf.writeField(originator, 25, "Originator");

        buf.writeField(creator, 25, "Creator");

        buf.writeNumber(reasonCode, 2, "Reason code");
        buf.writeNumber(textbuf.length, 3, "Reason text length");
        buf.write(textbuf);

        // Payload handling matches writeEntry: the existing arrays, processor-derived secondary
        // data, or two empty lengths.
        if (edition == 3)
        {
            if (skipPayload)
            {
                byte[] primary = primaryData;
                byte[] secondary = secondaryData;

                buf.writeByte((primary.length >> 8) & 0xFF);
                buf.writeByte(primary.length & 0xFF);
                buf.write(primary);

                buf.writeByte((secondary.length >> 8) & 0xFF);
                buf.writeByte(secondary.length & 0xFF);
                buf.write(secondary);
            }
            else if (processor != null)
            {
                byte[] primary = primaryData;
                byte[] secondary = null;

                MessageEncoder message = new MessageEncoder(null, parent);
                message.setOverwrite(false);
                message.config("IncludeHeaders=false");
                message.config("IncludeInternalHeaders=false");
                message.setProcessor(processor);
                message.setInput(toHeaderBytes(edition));
                message.setCompress(false);
                message.encode();
                secondary = message.getOutput();

                buf.writeByte((primary.length >> 8) & 0xFF);
                buf.writeByte(primary.length & 0xFF);
                buf.write(primary);

                buf.writeByte((secondary.length >> 8) & 0xFF);
                buf.writeByte(secondary.length & 0xFF);
                buf.write(secondary);

                secondaryData = secondary;
            }
            else
            {
                buf.write(new byte[4]);
                primaryData = new byte[0];
                secondaryData = new byte[0];
            }
        }
        else
        {
            primaryData = new byte[0];
            secondaryData = new byte[0];
        }
    }
}
