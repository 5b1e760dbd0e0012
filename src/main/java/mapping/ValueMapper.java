package mapping;

/** Marks a function that maps one value to another. */
public interface ValueMapper {
}
