// Stand-in for JEI's ITypedIngredient (mezz.jei.api.ingredients): an ingredient being dragged or shown.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
