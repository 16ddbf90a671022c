/*
 * Defines two protocol buffer message types and the schema plumbing behind them: a list message
 * that holds a repeated field of app entries, and an entry message with eight optional string
 * fields. Bytes come in through the static parseFrom overloads, which pass to each type's PARSER;
 * its parsing constructor reads tags until the input ends, and the list parser hands each nested
 * entry to the entry parser. Built messages have no setters, so changes go through a Builder
 * obtained from newBuilder or toBuilder and finished with build or buildPartial. On output,
 * getSerializedSize runs first and memoizes sizes, then writeTo emits the present fields in
 * field-number order, followed by any unknown fields. A static initializer at the end parses the
 * embedded schema and fills the shared descriptor and accessor-table fields that getDescriptor and
 * the reflection accessors read.
 */
package com.meituan.service.mobile.protobuf.group.api;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the two message types and their shared descriptor state; it is never instantiated and
 * exposes only static members and nested types.
 */
public final class FineAppProto {
  private FineAppProto() {}
  /**
   * The body is empty, so passing any registry leaves it unchanged; the method exists so callers
   * can register this file's extensions the same way as for other schema files.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the built message and its Builder, so code that only reads the entry
   * list can accept either one.
   */
  public interface FineAppListOrBuilder extends com.google.protobuf.MessageOrBuilder {
    
    // repeated .group.api.FineApp fineApps = 1;
    List<FineApp> 
        getFineAppsList();
    FineApp getFineApps(int index);
    int getFineAppsCount();
    List<? extends com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder> 
        getFineAppsOrBuilderList();
    com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder getFineAppsOrBuilder(
        int index);
  }
  /**
   * Immutable container for the repeated entry field; besides the entries it keeps any
   * unrecognised fields read from the wire, so they survive a parse-and-reserialize round trip.
   */
  public static final class FineAppList extends
      GeneratedMessage
      implements FineAppListOrBuilder {
    // Use FineAppList.newBuilder() to construct.
    private FineAppList(GeneratedMessage.Builder<?> builder) {
      // Takes the builder's unknown fields as they stand; buildPartial assigns fineApps_ itself
      // right after this constructor returns.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to create the default instance; fineApps_ stays null
     * until initFields runs there.
     */
    private FineAppList(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared empty message returned for every getDefaultInstance call; mergeFrom compares against
     * it by identity to skip work.
     */
    private static final FineAppList defaultInstance;
    public static FineAppList getDefaultInstance() {
      return defaultInstance;
    }
    
    public FineAppList getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor that PARSER uses: it starts from defaults, loops over tags, and on
     * success or failure freezes the list and unknown fields in the finally block.
     */
    private FineAppList(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Local flag word whose bit 0x1 records that fineApps_ has been swapped for a fresh
      // ArrayList during this parse, so the finally block knows whether the list needs wrapping.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which the first case below treats as the
          // normal end of the message.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Tags this type does not know are copied into unknownFields; parseUnknownField
              // returns false on an end-group tag, which also stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 = 8, plus 2, gives 10,
            // the only known field of this type.
            case 10: {
              // initFields left the immutable Collections.emptyList in place, so the first entry
              // seen replaces it with an ArrayList; later entries reuse that list because the bit
              // is then set.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                fineApps_ = new ArrayList<FineApp>();
                mutable_bitField0_ |= 0x00000001;
              }
              // Each occurrence on the wire appends one entry, so entries keep the order in which
              // they appeared in the input.
              fineApps_.add(input.readMessage(FineApp.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception so Builder.mergeFrom can still merge
        // whatever was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O failures are rewrapped into the protocol exception type, with the same partial
        // message attached, so callers handle one exception type.
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on failure as well, so even a partial message never exposes a mutable list; when
        // the bit is clear the list is still the immutable empty list and needs no wrapping.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          fineApps_ = Collections.unmodifiableList(fineApps_);
        }
        // The final unknown-field set is assigned only here, after the loop, because the builder
        // collected it while parsing.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineAppList_descriptor;
    }
    
    /**
     * Returns the table the reflection API uses; ensureFieldAccessorsInitialized binds it lazily
     * to this class and its Builder on first use.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineAppList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FineAppList.class, Builder.class);
    }
    
    /**
     * Entry point for all static parse methods; parsePartialFrom does not check required fields,
     * and AbstractParser's parseFrom adds that check, which always passes for this type.
     */
    public static Parser<FineAppList> PARSER =
        new AbstractParser<FineAppList>() {
      public FineAppList parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new FineAppList(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<FineAppList> getParserForType() {
      return PARSER;
    }
    
    // repeated .group.api.FineApp fineApps = 1;
    public static final int FINEAPPS_FIELD_NUMBER = 1;
    /**
     * Package-private so Builder.buildPartial can assign it directly; after construction it holds
     * either the shared empty list or an unmodifiable list.
     */
    List<FineApp> fineApps_;
    /**
     * Returns the stored list itself without a copy; callers cannot modify it because every path
     * that sets the field stores an unmodifiable or empty list.
     */
    public List<FineApp> getFineAppsList() {
      return fineApps_;
    }
    public List<? extends com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder> 
        getFineAppsOrBuilderList() {
      return fineApps_;
    }
    public int getFineAppsCount() {
      return fineApps_.size();
    }
    public FineApp getFineApps(int index) {
      // An out-of-range index throws IndexOutOfBoundsException from List.get; there is no bounds
      // check of its own.
      return fineApps_.get(index);
    }
    public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder getFineAppsOrBuilder(
        int index) {
      return fineApps_.get(index);
    }
    
    private void initFields() {
      fineApps_ = Collections.emptyList();
    }
    /**
     * Tri-state cache: -1 means not yet computed, 1 means initialized; the type has no required
     * fields, so the first call stores 1 and returns true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called for its side effect: computing and memoizing sizes before writing means the length
      // prefix for each nested entry is already cached when writeMessage needs it.
      getSerializedSize();
      for (int i = 0; i < fineApps_.size(); i++) {
        // Each entry is written as field 1 with its own length prefix, matching the tag-10 case
        // the parsing constructor reads back.
        output.writeMessage(1, fineApps_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Size cache, -1 until the first getSerializedSize call; the value stays valid because the
     * list and unknown fields are not reassigned after construction.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each entry costs one tag byte, a varint length and the entry's own size; for example, an
      // entry of 7 bytes adds 1 + 1 + 7 = 9 bytes to the total.
      for (int i = 0; i < fineApps_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, fineApps_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      // Delegates Java serialization replacement to the base message class rather than serializing
      // these fields directly.
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom and parseDelimitedFrom overload below only forwards to PARSER, so parse
     * behaviour changes in one place, the parsing constructor.
     */
    public static FineAppList parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FineAppList parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FineAppList parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FineAppList parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FineAppList parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static FineAppList parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * The delimited forms first read a varint length prefix and then parse exactly that many
     * bytes, which lets several messages be read one after another from one stream.
     */
    public static FineAppList parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static FineAppList parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static FineAppList parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static FineAppList parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Builders start empty; toBuilder and newBuilder(prototype) create one the same way and then
     * merge in an existing message.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used when this message is nested inside another builder, so edits here can notify the parent
     * builder through the BuilderParent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of FineAppList, keeping the entries in one of two modes: a plain list in
     * fineApps_, or a RepeatedFieldBuilder in fineAppsBuilder_. Once the field builder exists,
     * fineApps_ is null and every accessor goes through the field builder instead.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppListOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineAppList_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineAppList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList.class, Builder.class);
      }
      
      // Construct using com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is on, the builder switches to
       * field-builder mode at construction instead of waiting until a nested builder is requested.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getFineAppsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets the entries in whichever mode is active; in list mode clearing bit 0x1 marks the
       * shared empty list as not owned, so the next edit makes a fresh copy.
       */
      public Builder clear() {
        super.clear();
        if (fineAppsBuilder_ == null) {
          fineApps_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          fineAppsBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Copies by building a partial snapshot and merging it into a new builder, so the clone and
       * the original share no mutable list.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineAppList_descriptor;
      }
      
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList getDefaultInstanceForType() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList.getDefaultInstance();
      }
      
      /**
       * Differs from buildPartial only by the initialization check, which never fails for this
       * type because it has no required fields.
       */
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList build() {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Hands the current list to the new message. In list mode an owned list is frozen and bit
       * 0x1 cleared first, so a later edit on this builder copies the list instead of changing the
       * built message.
       */
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList buildPartial() {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList result = new com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList(this);
        if (fineAppsBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            fineApps_ = Collections.unmodifiableList(fineApps_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.fineApps_ = fineApps_;
        } else {
          result.fineApps_ = fineAppsBuilder_.build();
        }
        // Lets the base class track that a message has been produced from this builder, which
        // affects change notifications to a parent builder.
        onBuilt();
        return result;
      }
      
      /**
       * Routes a message of this exact type to the typed merge below; any other message type falls
       * back to the base class's reflection-based merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList) {
          return mergeFrom((com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList other) {
        // Merging the default instance adds nothing, so the identity check skips the work and
        // avoids firing onChanged.
        if (other == com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList.getDefaultInstance()) return this;
        if (fineAppsBuilder_ == null) {
          if (!other.fineApps_.isEmpty()) {
            // With no entries of its own, the builder adopts the other message's unmodifiable list
            // without copying; clearing bit 0x1 marks it as shared, so ensureFineAppsIsMutable
            // copies it before any edit.
            if (fineApps_.isEmpty()) {
              fineApps_ = other.fineApps_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              // Otherwise the entries are appended after the existing ones; for example, 2
              // existing entries merged with 3 incoming leave 5, in that order.
              ensureFineAppsIsMutable();
              fineApps_.addAll(other.fineApps_);
            }
            onChanged();
          }
        } else {
          if (!other.fineApps_.isEmpty()) {
            // An empty field builder is discarded and the incoming list adopted as shared, the
            // same shortcut as in list mode; a field builder is recreated only if the global flag
            // forces one.
            if (fineAppsBuilder_.isEmpty()) {
              fineAppsBuilder_.dispose();
              fineAppsBuilder_ = null;
              fineApps_ = other.fineApps_;
              bitField0_ = (bitField0_ & ~0x00000001);
              fineAppsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getFineAppsFieldBuilder() : null;
            } else {
              fineAppsBuilder_.addAllMessages(other.fineApps_);
            }
          }
        }
        // Unknown fields from the other message are combined with this builder's own, so nothing
        // read from the wire is lost by a merge.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        return true;
      }
      
      /**
       * Parses a whole message and merges it; if parsing fails, the partial message attached to
       * the exception is still merged in the finally block before the exception propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppList) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 means fineApps_ is a private ArrayList this builder owns and may change; when it
       * is clear the list may be shared with a built or merged message.
       */
      private int bitField0_;
      
      // repeated .group.api.FineApp fineApps = 1;
      private List<FineApp> fineApps_ =
        Collections.emptyList();
      /**
       * Copy-on-write guard. For example, after mergeFrom adopts a 3-entry list, addFineApps calls
       * this, which copies those 3 entries into a new ArrayList and sets the bit, so adding a 4th
       * leaves the source message untouched.
       */
      private void ensureFineAppsIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          fineApps_ = new ArrayList<FineApp>(fineApps_);
          bitField0_ |= 0x00000001;
         }
      }
      
      /**
       * Null until a nested builder view is needed; getFineAppsFieldBuilder creates it and moves
       * the list into it.
       */
      private RepeatedFieldBuilder<
          FineApp, FineApp.Builder, com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder> fineAppsBuilder_;
      
      /**
       * In list mode the caller gets an unmodifiable view, so the list can change only through
       * this builder's methods, which keep the ownership bit correct.
       */
      public List<FineApp> getFineAppsList() {
        if (fineAppsBuilder_ == null) {
          return Collections.unmodifiableList(fineApps_);
        } else {
          return fineAppsBuilder_.getMessageList();
        }
      }
      public int getFineAppsCount() {
        if (fineAppsBuilder_ == null) {
          return fineApps_.size();
        } else {
          return fineAppsBuilder_.getCount();
        }
      }
      public FineApp getFineApps(int index) {
        if (fineAppsBuilder_ == null) {
          return fineApps_.get(index);
        } else {
          return fineAppsBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces one entry in place; in list mode the owned copy is made first, and an index
       * outside the list throws from List.set.
       */
      public Builder setFineApps(
          int index, FineApp value) {
        if (fineAppsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFineAppsIsMutable();
          fineApps_.set(index, value);
          onChanged();
        } else {
          fineAppsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * The passed builder is built right away, so later edits to that builder do not reach the
       * stored entry.
       */
      public Builder setFineApps(
          int index, FineApp.Builder builderForValue) {
        if (fineAppsBuilder_ == null) {
          ensureFineAppsIsMutable();
          fineApps_.set(index, builderForValue.build());
          onChanged();
        } else {
          fineAppsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends one entry at the end; the explicit null check keeps null entries out of the list
       * in list mode.
       */
      public Builder addFineApps(FineApp value) {
        if (fineAppsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFineAppsIsMutable();
          fineApps_.add(value);
          onChanged();
        } else {
          fineAppsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at the index and shifts later entries right, so index 0 puts the new entry first.
       */
      public Builder addFineApps(
          int index, FineApp value) {
        if (fineAppsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFineAppsIsMutable();
          fineApps_.add(index, value);
          onChanged();
        } else {
          fineAppsBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addFineApps(
          FineApp.Builder builderForValue) {
        if (fineAppsBuilder_ == null) {
          ensureFineAppsIsMutable();
          fineApps_.add(builderForValue.build());
          onChanged();
        } else {
          fineAppsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addFineApps(
          int index, FineApp.Builder builderForValue) {
        if (fineAppsBuilder_ == null) {
          ensureFineAppsIsMutable();
          fineApps_.add(index, builderForValue.build());
          onChanged();
        } else {
          fineAppsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends every element of the iterable in iteration order after making the list owned;
       * super.addAll is the base builder's helper that adds to the given list.
       */
      public Builder addAllFineApps(
          Iterable<? extends FineApp> values) {
        if (fineAppsBuilder_ == null) {
          ensureFineAppsIsMutable();
          super.addAll(values, fineApps_);
          onChanged();
        } else {
          fineAppsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * In list mode this swaps in the shared empty list and clears the ownership bit rather than
       * emptying the old list, which may be shared with a built message.
       */
      public Builder clearFineApps() {
        if (fineAppsBuilder_ == null) {
          fineApps_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          fineAppsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes one entry and shifts later entries left; an out-of-range index throws from
       * List.remove.
       */
      public Builder removeFineApps(int index) {
        if (fineAppsBuilder_ == null) {
          ensureFineAppsIsMutable();
          fineApps_.remove(index);
          onChanged();
        } else {
          fineAppsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Requesting a nested builder switches this builder to field-builder mode for good, so the
       * returned builder's later edits appear in the next build.
       */
      public FineApp.Builder getFineAppsBuilder(
          int index) {
        return getFineAppsFieldBuilder().getBuilder(index);
      }
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder getFineAppsOrBuilder(
          int index) {
        if (fineAppsBuilder_ == null) {
          return fineApps_.get(index);  } else {
          return fineAppsBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder> 
           getFineAppsOrBuilderList() {
        if (fineAppsBuilder_ != null) {
          return fineAppsBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(fineApps_);
        }
      }
      /**
       * Appends a default entry and returns its builder; the entry stays in the list even if the
       * returned builder is never edited.
       */
      public FineApp.Builder addFineAppsBuilder() {
        return getFineAppsFieldBuilder().addBuilder(
            FineApp.getDefaultInstance());
      }
      public FineApp.Builder addFineAppsBuilder(
          int index) {
        return getFineAppsFieldBuilder().addBuilder(
            index, FineApp.getDefaultInstance());
      }
      public List<FineApp.Builder> 
           getFineAppsBuilderList() {
        return getFineAppsFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder on first use, passing the current list together with whether
       * this builder owns it, so the field builder knows if it may change that list or must copy
       * it first. Nulling fineApps_ afterwards ensures no accessor can use the stale plain list.
       */
      private RepeatedFieldBuilder<
          FineApp, FineApp.Builder, com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder> 
          getFineAppsFieldBuilder() {
        if (fineAppsBuilder_ == null) {
          fineAppsBuilder_ = new RepeatedFieldBuilder<
              FineApp, FineApp.Builder, com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder>(
                  fineApps_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          fineApps_ = null;
        }
        return fineAppsBuilder_;
      }
    }
    
    static {
      // Creates the shared default instance when the class loads; initFields must run after
      // construction because the noInit constructor leaves fineApps_ unset.
      defaultInstance = new FineAppList(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Each of the eight string fields has three readers: a has-check that reads the presence bit, a
   * decoded String getter and a raw UTF-8 bytes getter.
   */
  public interface FineAppOrBuilder extends com.google.protobuf.MessageOrBuilder {
    
    // optional string iconurl = 1;
    boolean hasIconurl();
    String getIconurl();
    ByteString getIconurlBytes();
    
    // optional string name = 2;
    boolean hasName();
    String getName();
    ByteString getNameBytes();
    
    // optional string pName = 3;
    boolean hasPName();
    String getPName();
    ByteString getPNameBytes();
    
    // optional string short = 4;
    boolean hasShort();
    String getShort();
    ByteString getShortBytes();
    
    // optional string detail = 5;
    boolean hasDetail();
    String getDetail();
    ByteString getDetailBytes();
    
    // optional string appurl = 6;
    boolean hasAppurl();
    String getAppurl();
    ByteString getAppurlBytes();
    
    // optional string size = 7;
    boolean hasSize();
    String getSize();
    ByteString getSizeBytes();
    
    // optional string version = 8;
    boolean hasVersion();
    String getVersion();
    ByteString getVersionBytes();
  }
  /**
   * Immutable entry message with eight optional string fields. Each field is stored as either a
   * String or a ByteString and converted on demand by its getters, with one presence bit per field
   * in bitField0_.
   */
  public static final class FineApp extends
      GeneratedMessage
      implements FineAppOrBuilder {
    // Use FineApp.newBuilder() to construct.
    private FineApp(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private FineApp(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    private static final FineApp defaultInstance;
    public static FineApp getDefaultInstance() {
      return defaultInstance;
    }
    
    public FineApp getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor: each known tag sets the field's presence bit and stores the raw bytes,
     * and unknown tags are kept for reserialization.
     */
    private FineApp(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Every field here is a length-delimited string, so each tag is field number times 8
            // plus 2: 10, 18, 26, 34, 42, 50, 58 and 66 for fields 1 to 8, for example 8 * 8 + 2 =
            // 66 for version.
            case 10: {
              // The presence bit is set whenever the tag appears, even for a zero-length value, so
              // hasIconurl then returns true.
              bitField0_ |= 0x00000001;
              // Stores the raw bytes and leaves UTF-8 decoding to getIconurl; if a field appears
              // more than once, the last occurrence wins.
              iconurl_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              name_ = input.readBytes();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              pName_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              short_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              detail_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              appurl_ = input.readBytes();
              break;
            }
            case 58: {
              bitField0_ |= 0x00000040;
              size_ = input.readBytes();
              break;
            }
            case 66: {
              bitField0_ |= 0x00000080;
              version_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on failure as well, so a partial message handed out through the exception still has
        // its unknown fields assigned.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineApp_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineApp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FineApp.class, Builder.class);
    }
    
    /**
     * Used by every static parse method of this type and by FineAppList's parser for each nested
     * entry.
     */
    public static Parser<FineApp> PARSER =
        new AbstractParser<FineApp>() {
      public FineApp parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new FineApp(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<FineApp> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits, one per field in field-number order: 0x01 iconurl, 0x02 name, 0x04 pName,
     * 0x08 short, 0x10 detail, 0x20 appurl, 0x40 size, 0x80 version. Package-private so
     * Builder.buildPartial can set it.
     */
    int bitField0_;
    // optional string iconurl = 1;
    public static final int ICONURL_FIELD_NUMBER = 1;
    /**
     * Holds either a String or the ByteString read from the wire; the getters below swap between
     * the two forms and cache the result in this field.
     */
    Object iconurl_;
    public boolean hasIconurl() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes a stored ByteString as UTF-8 and caches the String only if the bytes are valid
     * UTF-8; invalid bytes are decoded again on every call, and the original bytes are kept for
     * reserialization.
     */
    public String getIconurl() {
      Object ref = iconurl_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          iconurl_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String to UTF-8 once and caches the ByteString in its place, so repeated
     * size and write calls do not re-encode.
     */
    public ByteString
        getIconurlBytes() {
      Object ref = iconurl_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        iconurl_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string name = 2;
    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Same String-or-ByteString storage as iconurl_, using presence bit 0x02 and field number 2.
     */
    Object name_;
    public boolean hasName() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Caches the decoded String only for valid UTF-8, as getIconurl does.
     */
    public String getName() {
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          name_ = s;
        }
        return s;
      }
    }
    public ByteString
        getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string pName = 3;
    public static final int PNAME_FIELD_NUMBER = 3;
    /**
     * Same dual storage, presence bit 0x04, field number 3.
     */
    Object pName_;
    public boolean hasPName() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getPName() {
      Object ref = pName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          pName_ = s;
        }
        return s;
      }
    }
    public ByteString
        getPNameBytes() {
      Object ref = pName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        pName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string short = 4;
    public static final int SHORT_FIELD_NUMBER = 4;
    /**
     * Same dual storage, presence bit 0x08, field number 4.
     */
    Object short_;
    public boolean hasShort() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getShort() {
      Object ref = short_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          short_ = s;
        }
        return s;
      }
    }
    public ByteString
        getShortBytes() {
      Object ref = short_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        short_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string detail = 5;
    public static final int DETAIL_FIELD_NUMBER = 5;
    /**
     * Same dual storage, presence bit 0x10, field number 5.
     */
    Object detail_;
    public boolean hasDetail() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getDetail() {
      Object ref = detail_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          detail_ = s;
        }
        return s;
      }
    }
    public ByteString
        getDetailBytes() {
      Object ref = detail_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        detail_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string appurl = 6;
    public static final int APPURL_FIELD_NUMBER = 6;
    /**
     * Same dual storage, presence bit 0x20, field number 6.
     */
    Object appurl_;
    public boolean hasAppurl() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getAppurl() {
      Object ref = appurl_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          appurl_ = s;
        }
        return s;
      }
    }
    public ByteString
        getAppurlBytes() {
      Object ref = appurl_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        appurl_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string size = 7;
    public static final int SIZE_FIELD_NUMBER = 7;
    /**
     * Same dual storage, presence bit 0x40, field number 7; this is a string field and has nothing
     * to do with getSerializedSize.
     */
    Object size_;
    public boolean hasSize() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public String getSize() {
      Object ref = size_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          size_ = s;
        }
        return s;
      }
    }
    public ByteString
        getSizeBytes() {
      Object ref = size_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        size_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string version = 8;
    public static final int VERSION_FIELD_NUMBER = 8;
    /**
     * Same dual storage, presence bit 0x80, field number 8.
     */
    Object version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getVersion() {
      Object ref = version_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          version_ = s;
        }
        return s;
      }
    }
    public ByteString
        getVersionBytes() {
      Object ref = version_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        version_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Gives every field its default value while leaving all presence bits clear, so an unset
     * field's getter returns the default and its has-check returns false.
     */
    private void initFields() {
      iconurl_ = "";
      name_ = "";
      pName_ = "";
      short_ = "";
      detail_ = "";
      appurl_ = "";
      size_ = "";
      version_ = "";
    }
    /**
     * Tri-state cache like FineAppList's; with no required fields, the check always ends up true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called first so the cached sizes are filled before writing; as a side effect, each present
      // field's cache is converted to its ByteString form.
      getSerializedSize();
      // Only fields whose presence bit is set are written, so a field explicitly set to its
      // default value is still written, while an unset one is left out.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getIconurlBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getPNameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getShortBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getDetailBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getAppurlBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getSizeBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getVersionBytes());
      }
      // Unknown fields go last, after all known fields, so they survive a round trip unchanged.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Size cache, -1 until computed; the getters may switch a field between String and ByteString,
     * but the encoded bytes, and so the size, stay the same.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Each present field costs one tag byte, a varint length and the UTF-8 bytes; for example,
        // a 3-byte name adds 1 + 1 + 3 = 5 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getIconurlBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getPNameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getShortBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getDetailBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, getAppurlBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getSizeBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, getVersionBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * All parse overloads below forward to PARSER; the delimited forms first read a varint length
     * prefix.
     */
    public static FineApp parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FineApp parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FineApp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FineApp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FineApp parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static FineApp parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static FineApp parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static FineApp parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static FineApp parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static FineApp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * newBuilder(prototype) and toBuilder start from an empty builder and merge the message in,
     * copying only fields that are present.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of FineApp; it keeps the same presence-bit layout and
     * String-or-ByteString storage as the message and copies both into a new message on build.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineAppOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineApp_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineApp_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp.class, Builder.class);
      }
      
      // Construct using com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body is empty because every field here is a string, so there is no nested field
       * builder to create eagerly.
       */
      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field to its default and clears its presence bit, pairing each value with its
       * bit so no field keeps a stale value.
       */
      public Builder clear() {
        super.clear();
        iconurl_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        name_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        pName_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        short_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        detail_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        appurl_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        size_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        version_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      
      /**
       * Snapshots the builder through buildPartial and merges that snapshot into a fresh builder;
       * string values are shared as-is between clone and original.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.internal_static_group_api_FineApp_descriptor;
      }
      
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp getDefaultInstanceForType() {
        return com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp.getDefaultInstance();
      }
      
      /**
       * The initialization check never fails here because no field is required, so build and
       * buildPartial return the same result.
       */
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp build() {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies all eight values and their presence bits into the new message; values are copied
       * whether or not their bit is set, which is harmless because clear and the clearX methods
       * reset each value to its default.
       */
      public com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp buildPartial() {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp result = new com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp(this);
        // Working copies of the bits: each set bit is carried into to_bitField0_, which becomes
        // the message's presence word at the end.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.iconurl_ = iconurl_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.name_ = name_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.pName_ = pName_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.short_ = short_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.detail_ = detail_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.appurl_ = appurl_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.size_ = size_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.version_ = version_;
        // Assigned in one step after all fields, so the message's presence word matches exactly
        // the bits this builder had set.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * A message of this exact type uses the typed merge below; any other type falls back to the
       * base class's reflection-based merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp) {
          return mergeFrom((com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Present fields in the other message overwrite this builder's values and absent ones are
       * left alone; for example, a builder with name set, merged with a message that has only
       * version set, ends up with both.
       */
      public Builder mergeFrom(com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp other) {
        if (other == com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp.getDefaultInstance()) return this;
        if (other.hasIconurl()) {
          bitField0_ |= 0x00000001;
          // Copies the stored Object directly, whether String or ByteString, so merging neither
          // decodes nor re-encodes the value.
          iconurl_ = other.iconurl_;
          onChanged();
        }
        if (other.hasName()) {
          bitField0_ |= 0x00000002;
          name_ = other.name_;
          onChanged();
        }
        if (other.hasPName()) {
          bitField0_ |= 0x00000004;
          pName_ = other.pName_;
          onChanged();
        }
        if (other.hasShort()) {
          bitField0_ |= 0x00000008;
          short_ = other.short_;
          onChanged();
        }
        if (other.hasDetail()) {
          bitField0_ |= 0x00000010;
          detail_ = other.detail_;
          onChanged();
        }
        if (other.hasAppurl()) {
          bitField0_ |= 0x00000020;
          appurl_ = other.appurl_;
          onChanged();
        }
        if (other.hasSize()) {
          bitField0_ |= 0x00000040;
          size_ = other.size_;
          onChanged();
        }
        if (other.hasVersion()) {
          bitField0_ |= 0x00000080;
          version_ = other.version_;
          onChanged();
        }
        // Unknown fields are combined rather than replaced, keeping both sides' unrecognised data.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        return true;
      }
      
      /**
       * Merges a parsed message even when parsing fails partway, then rethrows, so fields read
       * before the error stay in the builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.meituan.service.mobile.protobuf.group.api.FineAppProto.FineApp) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as the message's bitField0_, from 0x01 for iconurl to 0x80 for version.
       */
      private int bitField0_;
      
      // optional string iconurl = 1;
      private Object iconurl_ = "";
      public boolean hasIconurl() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this one decodes and caches the String without checking that
       * the bytes are valid UTF-8.
       */
      public String getIconurl() {
        Object ref = iconurl_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          iconurl_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getIconurlBytes() {
        Object ref = iconurl_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          iconurl_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Stores the String as given and sets the presence bit; onChanged notifies a parent builder
       * if there is one.
       */
      public Builder setIconurl(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        iconurl_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and takes the value from the default instance, so a cleared field reads the
       * same as one that was never set.
       */
      public Builder clearIconurl() {
        bitField0_ = (bitField0_ & ~0x00000001);
        iconurl_ = getDefaultInstance().getIconurl();
        onChanged();
        return this;
      }
      /**
       * Package-private and not chainable; it stores raw bytes as given and leaves decoding to
       * getIconurl, which caches the result on first read.
       */
      void setIconurl(ByteString value) {
        bitField0_ |= 0x00000001;
        iconurl_ = value;
        onChanged();
      }
      
      // optional string name = 2;
      private Object name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getName() {
        Object ref = name_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          name_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x02.
       */
      public Builder setName(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x02.
       */
      public Builder clearName() {
        bitField0_ = (bitField0_ & ~0x00000002);
        name_ = getDefaultInstance().getName();
        onChanged();
        return this;
      }
      void setName(ByteString value) {
        bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
      }
      
      // optional string pName = 3;
      private Object pName_ = "";
      public boolean hasPName() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getPName() {
        Object ref = pName_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          pName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPNameBytes() {
        Object ref = pName_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          pName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x04.
       */
      public Builder setPName(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        pName_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x04.
       */
      public Builder clearPName() {
        bitField0_ = (bitField0_ & ~0x00000004);
        pName_ = getDefaultInstance().getPName();
        onChanged();
        return this;
      }
      void setPName(ByteString value) {
        bitField0_ |= 0x00000004;
        pName_ = value;
        onChanged();
      }
      
      // optional string short = 4;
      private Object short_ = "";
      public boolean hasShort() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public String getShort() {
        Object ref = short_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          short_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getShortBytes() {
        Object ref = short_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          short_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x08.
       */
      public Builder setShort(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        short_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x08.
       */
      public Builder clearShort() {
        bitField0_ = (bitField0_ & ~0x00000008);
        short_ = getDefaultInstance().getShort();
        onChanged();
        return this;
      }
      void setShort(ByteString value) {
        bitField0_ |= 0x00000008;
        short_ = value;
        onChanged();
      }
      
      // optional string detail = 5;
      private Object detail_ = "";
      public boolean hasDetail() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public String getDetail() {
        Object ref = detail_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          detail_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getDetailBytes() {
        Object ref = detail_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          detail_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x10.
       */
      public Builder setDetail(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        detail_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x10.
       */
      public Builder clearDetail() {
        bitField0_ = (bitField0_ & ~0x00000010);
        detail_ = getDefaultInstance().getDetail();
        onChanged();
        return this;
      }
      void setDetail(ByteString value) {
        bitField0_ |= 0x00000010;
        detail_ = value;
        onChanged();
      }
      
      // optional string appurl = 6;
      private Object appurl_ = "";
      public boolean hasAppurl() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public String getAppurl() {
        Object ref = appurl_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          appurl_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getAppurlBytes() {
        Object ref = appurl_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          appurl_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x20.
       */
      public Builder setAppurl(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        appurl_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x20.
       */
      public Builder clearAppurl() {
        bitField0_ = (bitField0_ & ~0x00000020);
        appurl_ = getDefaultInstance().getAppurl();
        onChanged();
        return this;
      }
      void setAppurl(ByteString value) {
        bitField0_ |= 0x00000020;
        appurl_ = value;
        onChanged();
      }
      
      // optional string size = 7;
      private Object size_ = "";
      public boolean hasSize() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public String getSize() {
        Object ref = size_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          size_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getSizeBytes() {
        Object ref = size_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          size_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x40.
       */
      public Builder setSize(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        size_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x40.
       */
      public Builder clearSize() {
        bitField0_ = (bitField0_ & ~0x00000040);
        size_ = getDefaultInstance().getSize();
        onChanged();
        return this;
      }
      void setSize(ByteString value) {
        bitField0_ |= 0x00000040;
        size_ = value;
        onChanged();
      }
      
      // optional string version = 8;
      private Object version_ = "";
      public boolean hasVersion() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public String getVersion() {
        Object ref = version_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          version_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getVersionBytes() {
        Object ref = version_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          version_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same pattern as setIconurl, using presence bit 0x80.
       */
      public Builder setVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        version_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value and clears bit 0x80, the last field.
       */
      public Builder clearVersion() {
        bitField0_ = (bitField0_ & ~0x00000080);
        version_ = getDefaultInstance().getVersion();
        onChanged();
        return this;
      }
      void setVersion(ByteString value) {
        bitField0_ |= 0x00000080;
        version_ = value;
        onChanged();
      }
    }
    
    static {
      // Builds the shared default entry when the class loads; initFields runs afterwards because
      // the noInit constructor leaves every field unset.
      defaultInstance = new FineApp(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * These four fields stay null until the assigner below runs in the static initializer; the
   * message classes read them through getDescriptor and internalGetFieldAccessorTable.
   */
  static Descriptors.Descriptor
    internal_static_group_api_FineAppList_descriptor;
  static 
    GeneratedMessage.FieldAccessorTable
    internal_static_group_api_FineAppList_fieldAccessorTable;
  static Descriptors.Descriptor
    internal_static_group_api_FineApp_descriptor;
  static 
    GeneratedMessage.FieldAccessorTable
    internal_static_group_api_FineApp_fieldAccessorTable;
  
  /**
   * Returns the file-level descriptor that the static initializer fills, from which both message
   * descriptors are looked up by index.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the schema, split into string pieces that are joined and parsed by the
    // library; its field numbers and names must stay in line with the tags and accessor names used
    // in the code above.
    String[] descriptorData = {
      "\n\rFineApp.proto\022\tgroup.api\"3\n\013FineAppList" +
      "\022$\n\010fineApps\030\001 \003(\0132\022.group.api.FineApp\"\205" +
      "\001\n\007FineApp\022\017\n\007iconurl\030\001 \001(\t\022\014\n\004name\030\002 \001(\t" +
      "\022\r\n\005pName\030\003 \001(\t\022\r\n\005short\030\004 \001(\t\022\016\n\006detail" +
      "\030\005 \001(\t\022\016\n\006appurl\030\006 \001(\t\022\014\n\004size\030\007 \001(\t\022\017\n\007v" +
      "ersion\030\010 \001(\tB=\n-com.meituan.service.mobi" +
      "le.protobuf.group.apiB\014FineAppProto"
    };
    // Callback the library invokes once the file descriptor is built; it stores the root and
    // derives each message's descriptor and accessor table.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 of the message types is bound to the list type and index 1 to the entry type,
          // so those indexes depend on the order of the messages in the schema.
          internal_static_group_api_FineAppList_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The accessor table finds the list's accessors by reflection from the name given here,
          // so renaming getFineAppsList or the related methods would break reflection-based
          // access.
          internal_static_group_api_FineAppList_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_group_api_FineAppList_descriptor,
              new String[] { "FineApps", });
          internal_static_group_api_FineApp_descriptor =
            getDescriptor().getMessageTypes().get(1);
          // The eight names must match the getter and setter name stems on FineApp and its
          // Builder, in field-number order, for the reflection accessors to resolve.
          internal_static_group_api_FineApp_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_group_api_FineApp_descriptor,
              new String[] { "Iconurl", "Name", "PName", "Short", "Detail", "Appurl", "Size", "Version", });
          // Returning null tells the library there is no extension registry to populate for this
          // file.
          return null;
        }
      };
    // Builds the file descriptor from the string data with an empty dependency array, meaning the
    // schema imports no other files, and then calls the assigner above.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
