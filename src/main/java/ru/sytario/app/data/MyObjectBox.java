/*
 * Builds the ObjectBox setup for the app's eight entities. builder() pairs a serialized schema
 * from getModel() with the EntityInfo singletons (Category_, Group_, Product_ and the rest) that
 * map each Java class to that schema. getModel() gives every entity, property, index and relation
 * a small local id plus a long uid. Those ids must agree with the Property and RelationInfo
 * constants in the per-entity classes such as Product_ and Related_. Nothing is cached, so each
 * builder() call rebuilds the model bytes.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Has only static methods and keeps no state between calls.
 */
public class MyObjectBox {

    /**
     * Returns a BoxStoreBuilder that callers configure further and then build. Every entity
     * described in getModel() is registered once below. An entity added to the schema therefore
     * also needs a matching entity() call here, and the order of these calls does not follow the
     * local ids.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Category_.__INSTANCE);
        builder.entity(Group_.__INSTANCE);
        builder.entity(Product_.__INSTANCE);
        builder.entity(Related_.__INSTANCE);
        builder.entity(Search_.__INSTANCE);
        builder.entity(Slider_.__INSTANCE);
        builder.entity(SliderItem_.__INSTANCE);
        builder.entity(Video_.__INSTANCE);
        return builder;
    }

    /**
     * Each entity block uses the same sequence: open it with entity(name), set its id/uid and
     * lastPropertyId, add properties with property(...) and id(id, uid), add optional flags, index
     * ids and relations, then close it with entityDone(). build() runs only after every block has
     * been closed.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The recorded last entity id and uid equal Video's (9). The local entity ids in use are
        // 1, 2 and 4 through 9.
        modelBuilder.lastEntityId(9, 7603555978387167723L);
        // Index 14 with this uid is the index on Video.groupId below, the highest index id the
        // model uses.
        modelBuilder.lastIndexId(14, 1381445855706201967L);
        // The relations declared below use ids 1, 2, 4 and 7, and the recorded last relation id is
        // 8.
        modelBuilder.lastRelationId(8, 275924508892223650L);

        // Category
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Category");
            // The lastPropertyId pair equals parentId's id and uid, which is 10, the highest
            // property id Category declares.
            entityBuilder.id(1, 1717534738249880203L).lastPropertyId(10, 8724178772886843678L);
            {
                // The second argument of property() is a type code. Matched against Product_: the
                // int fields priority and videosCount use 5, long fields use 6, String fields use
                // 9, and to-one keys that name a target entity use 11. Every entity declares its
                // id property with local property id 1.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 1508835392240806996L).flags(133);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("advCatId", 6);
                propertyBuilder.id(2, 770146664585553889L).flags(4);
            }
            {
                // parentId is a to-one key whose target is Category itself, and it carries index
                // 12 for lookups by parent.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("parentId", "Category", 11);
                propertyBuilder.id(10, 8724178772886843678L).flags(524).indexId(12, 5543570122957582966L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("priority", 5);
                propertyBuilder.id(3, 8124357898982960613L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("productCount", 5);
                propertyBuilder.id(4, 8681728772335794500L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(5, 8832770861965644290L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("description", 9);
                propertyBuilder.id(6, 224519135389644350L);
            }
            // The arguments are relation name, relation id, relation uid, target entity id and
            // target uid. Relation 4 targets entity 4, and that uid matches Product's in its block
            // below.
            entityBuilder.relation("products", 4, 1674816723194343625L, 4, 7626471747709559185L);
            entityBuilder.entityDone();
        }
        // Group
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Group");
            entityBuilder.id(2, 61581261677087655L).lastPropertyId(7, 1410553820088452520L);
            entityBuilder.flags(1);
            {
                // Group's productId references Product and has index 13. Product_.grouplist uses
                // this same property (Group_.productId) as its backlink, so a change here has to
                // be mirrored there.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("productId", "Product", 11);
                propertyBuilder.id(6, 2778152702532305708L).flags(524).indexId(13, 3898731516042774137L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 3984797216220603826L).flags(133);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("videosCount", 5);
                propertyBuilder.id(7, 1410553820088452520L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("priority", 5);
                propertyBuilder.id(3, 4251830389235996801L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(4, 4842470160341974393L);
            }
            entityBuilder.entityDone();
        }
        // Product
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Product");
            // Product's uid is the target uid named by both the Category and the Search products
            // relations, so those relations must stay in step with it.
            entityBuilder.id(4, 7626471747709559185L).lastPropertyId(16, 2616242921826576534L);
            entityBuilder.flags(1);
            {
                // videoId is the key behind Product_.video (ToOne<Video>). Its property id 15 is
                // the one that Product_.videoId and ProductCursor use.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("videoId", "Video", 11);
                propertyBuilder.id(15, 1330125883163070599L).flags(524).indexId(4, 1612685412473278209L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 8924782469740061695L).flags(133);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("firstVideoId", 6);
                propertyBuilder.id(2, 3585882321396126298L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("priority", 5);
                propertyBuilder.id(3, 5294625243445733902L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("videosCount", 5);
                propertyBuilder.id(4, 2564622447728981104L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(5, 3829759496774226095L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("description", 9);
                propertyBuilder.id(6, 8670926887316417526L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("info", 9);
                propertyBuilder.id(7, 3492170669970021366L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("slug", 9);
                propertyBuilder.id(8, 363896028116605629L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("genres", 9);
                propertyBuilder.id(9, 3736449637811434446L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("countries", 9);
                propertyBuilder.id(10, 8759724335585181061L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("releaseYear", 9);
                propertyBuilder.id(11, 6652121757988648777L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("ageRestrictions", 9);
                propertyBuilder.id(12, 3089280879514541429L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("kinopoiskRating", 9);
                propertyBuilder.id(13, 4538762344227715852L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("thumbnail", 9);
                propertyBuilder.id(14, 4328010075822163874L);
            }
            // This is standalone to-many relation 1 to Related (entity 5). Product_.related refers
            // to it by this relation id 1.
            entityBuilder.relation("related", 1, 9151462505257394645L, 5, 4442056457318050746L);
            entityBuilder.entityDone();
        }
        // Related
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Related");
            entityBuilder.id(5, 4442056457318050746L).lastPropertyId(6, 7205156935507001737L);
            entityBuilder.flags(1);
            {
                // link is stored with String type code 9. RelatedCursor turns the entity's Link
                // object into that string with LinkConverter.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("link", 9);
                propertyBuilder.id(6, 7205156935507001737L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 2369273849162122572L).flags(5);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(2, 4176669521841575792L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("text", 9);
                propertyBuilder.id(3, 1365807071236046884L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("thumbnail", 9);
                propertyBuilder.id(4, 7054959979117654577L);
            }
            entityBuilder.entityDone();
        }
        // Search
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Search");
            entityBuilder.id(6, 3161328406202096852L).lastPropertyId(3, 945973100547351412L);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 6700368081877617807L).flags(5);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("count", 5);
                propertyBuilder.id(2, 5826473345517388790L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("searchString", 9);
                propertyBuilder.id(3, 945973100547351412L);
            }
            // Search links to Product through its own relation 2, which is separate from
            // Category's relation 4 to the same target.
            entityBuilder.relation("products", 2, 7608426218095076907L, 4, 7626471747709559185L);
            entityBuilder.entityDone();
        }
        // Slider
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Slider");
            entityBuilder.id(7, 291757563739207064L).lastPropertyId(3, 444533009321924963L);
            entityBuilder.flags(1);
            {
                // categoryId is a plain long with no target entity and no index, unlike
                // Category.parentId, so no to-one relation is built on it.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("categoryId", 6);
                propertyBuilder.id(3, 444533009321924963L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 7242039390995617066L).flags(133);
            }
            // Relation 7, named items, targets entity 8. Its uid matches SliderItem's in the next
            // block.
            entityBuilder.relation("items", 7, 3553237184319029867L, 8, 7998212794845208292L);
            entityBuilder.entityDone();
        }
        // SliderItem
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SliderItem");
            entityBuilder.id(8, 7998212794845208292L).lastPropertyId(8, 2799385795843150279L);
            entityBuilder.flags(1);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("link", 9);
                propertyBuilder.id(8, 2799385795843150279L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 606009776830322700L).flags(133);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("title", 9);
                propertyBuilder.id(2, 8167383864964751926L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("text", 9);
                propertyBuilder.id(3, 1625260463780398110L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("thumbnail", 9);
                propertyBuilder.id(4, 393711418405544693L);
            }
            {
                // SliderItem's priority uses type code 6, while the priority fields of Category,
                // Group and Product use 5. The Java field type has to match the code given here.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("priority", 6);
                propertyBuilder.id(5, 2210071728991522153L).flags(4);
            }
            entityBuilder.entityDone();
        }
        // Video
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Video");
            entityBuilder.id(9, 7603555978387167723L).lastPropertyId(12, 4593214448437499017L);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 3345703644073253097L).flags(133);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("contentId", 6);
                propertyBuilder.id(2, 942002694979473752L).flags(4);
            }
            {
                // productId on Video (index 10) is the property that Product_.videos uses as its
                // backlink.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("productId", "Product", 11);
                propertyBuilder.id(3, 3864970352044374140L).flags(524).indexId(10, 3658900927494101184L);
            }
            {
                // groupId (index 14) is the highest index id in the model, which is why
                // lastIndexId above names it.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("groupId", "Group", 11);
                propertyBuilder.id(12, 4593214448437499017L).flags(524).indexId(14, 1381445855706201967L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("duration", 6);
                propertyBuilder.id(4, 5757923500463723088L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("offset", 6);
                propertyBuilder.id(5, 5386057417070825789L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(6, 9192220704959094722L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("description", 9);
                propertyBuilder.id(7, 7999811911502808006L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("contentProvider", 9);
                propertyBuilder.id(8, 1159389158502938626L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("ageRestrictions", 9);
                propertyBuilder.id(9, 4920698778973699944L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("thumbnail", 9);
                propertyBuilder.id(10, 3447266304871207828L);
            }
            entityBuilder.entityDone();
        }
        // Serializes every entity block into the byte array that builder() hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
